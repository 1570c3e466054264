/*
 * Runs LoginActivity's phone and WeChat logins against the test server and checks what they leave
 * behind: UntilComment's state, the saved preferences, and the name that MainActivity then shows.
 * The WeChat test needs no WeChat app. It hands WXEntryActivity an answer intent directly, then
 * pauses and resumes LoginActivity so that its onResume picks the answer up.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.lingmao.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ShopTestBase {
	private static final String PHONE = "13800000001";

	/**
	 * Sets both fields at once; an empty code is passed when only the phone matters.
	 */
	private static void type(LoginActivity login, String phone, String code) {
		((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(code);
	}

	private void requestCode(LoginActivity login) throws Exception {
		type(login, PHONE, "");
		login.findViewById(R.id.login_get_captchas).performClick();
		// Waiting for the sent toast ensures the server has issued a code that captchaFor can
		// return.
		waitFor(() -> "验证码已发送！".equals(toast()));
	}

	@Test
	public void thePhoneAndTheCodeTheServerSentLogIn() throws Exception {
		final LoginActivity login = open(LoginActivity.class, null);
		requestCode(login);
		// captchaFor reads the code that the server issued for this number.
		type(login, PHONE, server.captchaFor(PHONE));
		login.findViewById(R.id.login_phone_ok).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(UntilComment.isLogin);
		assertEquals("1", Sharepreferen.getData(login, "user_id"));
		// The login is checked in the saved preferences as well as in the static flag, since
		// MainActivity reads it from there.
		assertEquals("k8f3a1", Sharepreferen.getData(login, "app_key"));
		assertEquals(PHONE, Sharepreferen.getData(login, "phone"));

		MainActivity main = open(MainActivity.class, null);
		assertEquals(PHONE, ((TextView) main.findViewById(R.id.left_menu_name)).getText().toString());
		main.findViewById(R.id.left_menu_park_money).performClick();
		assertEquals(".WalletActivity", started(nextStarted()));
	}

	@Test
	public void aWrongCodeIsRefusedAndEmptyFieldsSendNothing() throws Exception {
		final LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.login_get_captchas).performClick();
		assertEquals("手机号不能为空！", toast());
		// The empty-phone check returns before any request, so the server holds no code for the
		// number.
		assertNull(server.captchaFor(PHONE));

		requestCode(login);
		type(login, PHONE, "");
		login.findViewById(R.id.login_phone_ok).performClick();
		assertEquals("手机号和验证码不能为空！", toast());

		// Picks a six-digit code that is certain to differ from the one issued.
		String wrong = server.captchaFor(PHONE).equals("000000") ? "111111" : "000000";
		type(login, PHONE, wrong);
		login.findViewById(R.id.login_phone_ok).performClick();
		waitFor(() -> "登录失败，请重新登录！".equals(toast()));
		// A failed login leaves the screen open and the flag false.
		assertFalse(UntilComment.isLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWeChatAnswerHandedToWXEntryActivityLogsInAsThatUserAfterAnEarlierLogout() throws Exception {
		// An empty saved phone puts the test after a logout, so the name shown later must come
		// from the WeChat reply.
		Sharepreferen.saveData(RuntimeEnvironment.getApplication(), "phone", "");
		// Built through a controller so the test can drive pause and resume, which trigger the
		// onResume check.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		login.findViewById(R.id.login_weixin_bnt).performClick();
		// The button only shows the not-installed toast here, so the answer is fed in by hand
		// below.
		assertEquals("您还未安装微信客户端！", toast());

		// errCode 0 is success, so onResume accepts this answer and posts its code.
		Intent answer = new Intent().putExtra("errCode", 0).putExtra("code", "wxcode001");
		assertTrue(open(WXEntryActivity.class, answer).isFinishing());
		controller.pause().resume();
		waitFor(() -> login.isFinishing());
		assertEquals("3", UntilComment.user_id);
		assertEquals("微信用户", Sharepreferen.getData(login, "wx_name"));

		final MainActivity main = open(MainActivity.class, null);
		assertEquals("微信用户", ((TextView) main.findViewById(R.id.left_menu_name)).getText().toString());
		final ImageView head = (ImageView) main.findViewById(R.id.left_menu_tou);
		// The head picture loads in the background, so the wait ends once the image is no longer
		// the default drawable.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.defualt_head_bg);
	}
}
