/*
 * Logs the user in with a phone number and SMS code, or through the WeChat app, and records the
 * result for the rest of the app. Every server call goes through commitHttpData, which posts form
 * pairs on a worker thread and hands the outcome to mhandle as a message code. Code 1 stores the
 * reply through saveLogin and closes the screen; the other codes only show a toast. On the WeChat
 * path, onResume is where the stored answer is consumed, cleared and posted to the server.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.network.MyHttpRequest;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with the phone and the SMS code, or through WeChat. WeChat answers through
 * wxapi.WXEntryActivity, which leaves its answer in UntilComment.resp for onResume.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * These codes differ from 1 and -1, so mhandle can tell a code request's outcome from a
	 * login's outcome.
	 */
	private final int CAPTCHA_SEND = 2;
	private final int CAPTCHA_FAIL = -2;
	private RelativeLayout login_back;
	private Button login_back_bnt, login_get_captchas, login_phone_ok;
	private EditText login_phone_edit, login_passwd_edit;
	private View wx_login_ly, login_weixin_bnt;
	/**
	 * The code request, the phone login and the WeChat login all go to this one endpoint, and the
	 * m pair chooses the action.
	 */
	private String url = UntilComment.BASET_URL + "mobile/app_index.php?";
	/**
	 * Set only when a phone login is sent, so that saveLogin has the number to store. A WeChat
	 * login does not read it.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initLayout();
		initLisenning();
	}

	/**
	 * 1 logged in, -1 refused or failed; CAPTCHA_SEND and CAPTCHA_FAIL tell how the code request
	 * went.
	 */
	private Handler mhandle = new Handler() {
		// Handler() binds to the looper of the thread that constructs it, here the main thread, so
		// the worker's results reach the views through this method.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is set only for the ok code, which is why only this case reads it.
				saveLogin((JSONObject) msg.obj);
				toast("登录成功！");
				finish();
				break;
			case -1:
				toast("登录失败，请重新登录！");
				break;
			case CAPTCHA_SEND:
				toast("验证码已发送！");
				break;
			case CAPTCHA_FAIL:
				toast("验证码发送失败！");
				break;
			}
		}
	};

	private void initLayout() {
		login_back = (RelativeLayout) findViewById(R.id.login_back);
		login_back_bnt = (Button) findViewById(R.id.login_back_bnt);
		login_phone_edit = (EditText) findViewById(R.id.login_phone_edit);
		login_get_captchas = (Button) findViewById(R.id.login_get_captchas);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		login_phone_ok = (Button) findViewById(R.id.login_phone_ok);
		wx_login_ly = findViewById(R.id.wx_login_ly);
		login_weixin_bnt = findViewById(R.id.login_weixin_bnt);
	}

	private void initLisenning() {
		login_back.setOnClickListener(this);
		login_back_bnt.setOnClickListener(this);
		login_get_captchas.setOnClickListener(this);
		login_phone_ok.setOnClickListener(this);
		wx_login_ly.setOnClickListener(this);
		login_weixin_bnt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
		case R.id.login_back_bnt:
			finish();
			break;
		case R.id.login_get_captchas:
			getCaptchas();
			break;
		case R.id.login_phone_ok:
			phoneLogin();
			break;
		case R.id.wx_login_ly:
		case R.id.login_weixin_bnt:
			wxLogin();
			break;
		default:
			break;
		}
	}

	private void getCaptchas() {
		String mobile = login_phone_edit.getText().toString().trim();
		// The phone is trimmed first, so one made only of spaces counts as empty and no request is
		// sent.
		if (mobile.equals("")) {
			toast("手机号不能为空！");
			return;
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("m", "send_captcha"));
		pairs.add(new BasicNameValuePair("mobile", mobile));
		commitHttpData(pairs, CAPTCHA_SEND, CAPTCHA_FAIL);
	}

	private void phoneLogin() {
		String mobile = login_phone_edit.getText().toString().trim();
		String captcha = login_passwd_edit.getText().toString().trim();
		if (mobile.equals("") || captcha.equals("")) {
			toast("手机号和验证码不能为空！");
			return;
		}
		// Kept here because the reply arrives later on the handler, and saveLogin needs the number
		// the user sent.
		phone = mobile;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("m", "login"));
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("captcha", captcha));
		// 1 and -1 route the reply to mhandle's login and failure cases.
		commitHttpData(pairs, 1, -1);
	}

	/** Asks the WeChat app for an auth code; its answer comes back through WXEntryActivity. */
	private void wxLogin() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// Without the app installed the request is never sent, so no answer can reach
		// WXEntryActivity.
		if (!api.isWXAppInstalled()) {
			toast("您还未安装微信客户端！");
			return;
		}
		api.registerApp(WX_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		// The user-info scope lets the reply carry the nickname and picture that saveLogin reads.
		// state is a fixed tag that the shown code does not check on the answer.
		req.scope = "snsapi_userinfo";
		req.state = "wx_login";
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		// onResume runs on every return to this screen, including when control comes back after
		// WXEntryActivity closes, so this is where the answer is checked.
		super.onResume();
		BaseResp resp = UntilComment.resp;
		// Only a successful auth answer is acted on. A refused or cancelled answer has a non-zero
		// errCode and shows nothing here.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Cleared before posting, so a later onResume cannot send the same code a second time.
			UntilComment.resp = null;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("m", "wx_login"));
			pairs.add(new BasicNameValuePair("code", ((SendAuth.Resp) resp).code));
			commitHttpData(pairs, 1, -1);
		}
	}

	/**
	 * Posts the pairs and sends ok with the reply when its status is at least 1, fail otherwise.
	 */
	private void commitHttpData(final List<NameValuePair> pairs, final int ok, final int fail) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				MyHttpRequest request = new MyHttpRequest();
				// The request blocks, which is why it runs on this worker thread and not on the
				// main thread.
				String result = request.httpRequestes(url, pairs);
				try {
					JSONObject object = new JSONObject(result);
					// optInt gives 0 when status is missing or not a number, so such a reply
					// counts as failure. For example, status 1 passes and status 0 fails.
					if (object.optInt("status") < 1) {
						mhandle.sendEmptyMessage(fail);
						return;
					}
					mhandle.obtainMessage(ok, object).sendToTarget();
				} catch (JSONException e) {
					mhandle.sendEmptyMessage(fail);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/** Fills the login from a reply: by phone, or by WeChat when the reply names an openid. */
	private void saveLogin(JSONObject object) {
		// optString gives an empty string for a missing key, so a reply without user_id stores an
		// empty id instead of failing.
		UntilComment.user_id = object.optString("user_id");
		UntilComment.app_key = object.optString("key");
		Sharepreferen.saveData(this, "user_id", UntilComment.user_id);
		Sharepreferen.saveData(this, "app_key", UntilComment.app_key);
		String openid = object.optString("openid");
		// An empty or missing openid marks a phone login.
		if (openid.equals("")) {
			UntilComment.user_name = phone;
			Sharepreferen.saveData(this, "phone", phone);
		} else {
			UntilComment.wx_openID = openid;
			UntilComment.wx_unionid = object.optString("unionid");
			UntilComment.wx_name = object.optString("nickname");
			UntilComment.wx_img_url = object.optString("headimgurl");
			UntilComment.user_name = UntilComment.wx_name;
			// no phone: MainActivity then reads the WeChat name and picture
			Sharepreferen.saveData(this, "phone", "0");
			Sharepreferen.saveData(this, "wx_name", UntilComment.wx_name);
			Sharepreferen.saveData(this, "wx_img", UntilComment.wx_img_url);
		}
		// Set last, after every value has been stored.
		UntilComment.isLogin = true;
	}

	private void toast(String content) {
		Toast toa = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		// Centred on the screen instead of the default position near the bottom.
		toa.setGravity(Gravity.CENTER, 0, 0);
		toa.show();
	}
}
