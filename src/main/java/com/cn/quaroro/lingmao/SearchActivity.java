/*
 * Runs a search entry screen. It focuses the text field and toggles the soft keyboard on create
 * and again on every resume. Tapping the search icon or the ok text trims the keyword, skips it if
 * empty, and otherwise sends the encoded key with m=search on a worker thread. On a status of at
 * least 1, the reply's search_url is appended to the mobile base path and stored in
 * search_result_url. Handler code 1 then opens GuanZhuWX with that URL, while any failure simply
 * closes this screen.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.quaroro.network.KeyBase64;
import com.cn.quaroro.network.MyHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener {

	private EditText search_edit;
	private ImageView search_start;
	private TextView search_ok, search_touch;
	/**
	 * Code -1 finishes the activity without any message, so a failed or rejected search just
	 * closes the search screen.
	 */
	private Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goResult();
				break;
			case -1:
				finish();
				break;
			}
		}
	};

	private static final int RESULT_CODE = 1;
	private String url = "mobile/app_index.php?";
	/**
	 * Written by the worker thread before it sends code 1 and read by goResult on the main thread.
	 * The message is only sent after the assignment, so goResult sees the new value.
	 */
	private String search_result_url = "";
	private String search_key;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initLayout();
		initLisent();
		initData();
	}

	/**
	 * Runs from both onCreate and onResume, so the field asks for focus and the keyboard is
	 * toggled each time the screen returns to the foreground.
	 */
	private void initData() {
		search_edit.setFocusable(true);
		search_edit.setFocusableInTouchMode(true);
		search_edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(search_edit.getWindowToken(), 0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initLayout() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_start = (ImageView) findViewById(R.id.search_start);
		search_ok = (TextView) findViewById(R.id.search_ok);
		search_touch = (TextView) findViewById(R.id.search_touch);
	}

	private void initLisent() {
		search_start.setOnClickListener(this);
		search_ok.setOnClickListener(this);
		ontouchLisen();
	}

	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Returns true for every event, so the area consumes all touches. Only ACTION_UP closes the
	 * screen: a tap sends down then up, and finish happens on the up.
	 */
	private void ontouchLisen() {
		search_touch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("event", "event=" + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
				}
				return true;
			}
		});
	}

	/**
	 * The intent carries the raw, unencoded keyword as TITLE and isClick "0". Because this
	 * activity finishes after starting GuanZhuWX, pressing back there does not return to the
	 * search screen.
	 */
	private void goResult() {
		Intent inten = new Intent();
		inten.setClass(SearchActivity.this, GuanZhuWX.class);
		inten.putExtra("TITLE", search_key);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", search_result_url);
		startActivity(inten);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both registered views, the icon and the ok text, run the same search, so the view id is
		// not checked.
		search();
	}

	private void search() {
		try {
			search_key = search_edit.getText().toString().trim();
			if (!search_key.equals("")) {
				commitHttpData(KeyBase64.encoded(search_key));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key arrives already encoded. The request URL is fixed here on the calling thread before
	 * the worker starts.
	 */
	private void commitHttpData(final String key) {
		final String requestUrl = "http://www.shop.example/" + url;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("m", "search"));
				pairs.add(new BasicNameValuePair("keywords", key));
				MyHttpRequest request = new MyHttpRequest();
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
							// optString returns "" when search_url is absent, so the stored URL is
							// then just the mobile base path.
							String c = object.optString("search_url");
							search_result_url = "http://www.shop.example/mobile/"
									+ c;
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
