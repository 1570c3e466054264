/*
 * Runs a feedback screen: the user types a message, and pressing send either shows a centred toast
 * for blank input or passes the trimmed text through KeyBase64.encoded into the paraStr field and
 * starts a worker thread. That thread posts m=feedback, the user_id from UntilComment and
 * msg_content to the shop endpoint, then reports back through mhandle with 1 for success or -1 for
 * failure. The handler runs on the main thread, so clearing the field and showing the warning
 * dialog happen there. commitText must set paraStr before commitHttpData starts, because the
 * thread reads the field rather than taking a parameter.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.network.KeyBase64;
import com.cn.quaroro.network.MyHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseActivity extends Activity implements OnClickListener {

	private Button response_back;
	private RelativeLayout response_back_ly;
	private RadioButton response_radio_btn_fun, response_radio_btn_others;

	private Button response_send_btn;
	private EditText response_message_edt;

	private String url = "mobile/app_index.php?";

	private String paraStr;

	/**
	 * Receives result codes from the worker thread in commitHttpData. Code 1 means the server
	 * returned a status of at least 1. Code -1 covers an empty reply, a status below 1 and
	 * unparsable JSON. Any other code is ignored.
	 */
	private Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				resetText();
				break;
			case -1:
				showDialog();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.respont_message);
		initLayout();
		initData();
	}

	/**
	 * Called only for handler code 1. It empties the input and shows a long toast centred on
	 * screen.
	 */
	protected void resetText() {
		response_message_edt.setText("");
		Toast toa = Toast.makeText(ResponseActivity.this, "提交成功！",
				Toast.LENGTH_LONG);
		toa.setGravity(Gravity.CENTER, 0, 0);
		toa.show();
	}

	private void initData() {
	}

	private void initLayout() {
		response_back = (Button) findViewById(R.id.response_back);
		response_back_ly = (RelativeLayout) findViewById(R.id.response_back_ly);
		response_radio_btn_fun = (RadioButton) findViewById(R.id.response_radio_btn_fun);
		response_radio_btn_others = (RadioButton) findViewById(R.id.response_radio_btn_others);
		response_send_btn = (Button) findViewById(R.id.response_send_btn);
		response_message_edt = (EditText) findViewById(R.id.response_message_edt);

		response_back.setOnClickListener(this);
		response_back_ly.setOnClickListener(this);
		response_send_btn.setOnClickListener(this);
		radioBntLisent();
	}

	/**
	 * Only the first radio button gets a listener, and it fires on both checking and unchecking,
	 * so either change wipes the typed message.
	 */
	private void radioBntLisent() {
		response_radio_btn_fun
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						response_message_edt.setText("");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back layout and the back button share one path: both drop their view references and
		// finish the activity.
		case R.id.response_back_ly:
		case R.id.response_back:
			response_back_ly = null;
			response_back = null;
			finish();
			break;
		case R.id.response_send_btn:
			commitText();
			break;
		}
	}

	/**
	 * Input is trimmed before the blank check, so "   " becomes "" and shows the toast without
	 * sending anything. If encoding throws, the stack trace is printed and no request starts.
	 */
	private void commitText() {
		try {
			paraStr = response_message_edt.getText().toString().trim();
			if (paraStr.equals("")) {
				Toast toa = Toast.makeText(ResponseActivity.this, "输入内容不能为空！",
						Toast.LENGTH_LONG);
				toa.setGravity(Gravity.CENTER, 0, 0);
				toa.show();
			} else {
				paraStr = KeyBase64.encoded(paraStr);
				commitHttpData();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns early if the activity is already finishing, since the server reply can arrive after
	 * the user has left. The custom layout is set on the dialog window after show(), and its views
	 * are then looked up in that window. Both buttons only dismiss the dialog.
	 */
	private void showDialog() {
		if (isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.show_alertdialog);
		Button cancel = (Button) dialog.getWindow().findViewById(
				R.id.alertdialog_cancel);
		Button ok = (Button) dialog.getWindow().findViewById(
				R.id.alertdialog_ok);
		TextView titlie = (TextView) dialog.getWindow().findViewById(
				R.id.alertdialog_title);
		TextView tv = (TextView) dialog.getWindow().findViewById(
				R.id.alertdialog_content);
		titlie.setText("警告");
		tv.setText("意见反馈失败，请重新提交！");

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void commitHttpData() {
		final String requestUrl = "http://www.shop.example/" + url;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("m", "feedback"));
				pairs.add(new BasicNameValuePair("user_id",
						UntilComment.user_id));
				pairs.add(new BasicNameValuePair("msg_content", paraStr));
				MyHttpRequest request = new MyHttpRequest();
				// A missing or non-numeric status gives 0 from optInt, so a reply such as {} is
				// treated as a failure and sends -1.
				String result = request.httpRequestes(requestUrl, pairs);
				if (result.isEmpty()) {
					mhandle.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						int status = object.optInt("status");
						if (status < 1) {
							mhandle.sendEmptyMessage(-1);
						} else {
							mhandle.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						mhandle.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}
}
