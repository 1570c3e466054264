/*
 * Checks the settings screen. Its switches store "0" or "1" under preference keys and are redrawn
 * from those values whenever the screen opens. The new-message switch controls push and the look
 * of the ring and vibration switches, the cache size is measured and cleared through a dialog, and
 * logout clears the static login state. Switch state is read back through the resource id that
 * each background drawable was created from. Push calls are read from what was logged under the
 * PushManager tag.
 */
package com.cn.quaroro.lingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends ShopTestBase {

	/**
	 * Returns the drawable resource id that the view's background was created from, which tells
	 * the on and off switch images apart.
	 */
	private static int drawn(Activity settings, int id) {
		return shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static List<String> pushCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
			// Keeps only the first word of each logged message, the call name, so the order of
			// start and stop calls can be compared as a list.
			calls.add(item.msg.split(" ")[0]);
		}
		return calls;
	}

	@Test
	public void switchesAreSavedAndRedrawnAndNewMessagesOffShowsRingAndVibrationOff() {
		SettingActivity settings = open(SettingActivity.class, null);
		assertEquals(R.drawable.swit_on, drawn(settings, R.id.set_ring));
		// An odd number of clicks, starting from on, must end off, and that state is stored as
		// "1".
		for (int i = 0; i < 3; i++) {
			settings.findViewById(R.id.set_ring).performClick();
		}
		assertEquals("1", Sharepreferen.getData(settings, "set_ring"));
		assertEquals(R.drawable.swit_off, drawn(settings, R.id.set_ring));
		// Across the three clicks exactly one notification is expected, and it must carry an icon.
		List<Notification> sounds = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, sounds.size());
		assertNotEquals(0, sounds.get(0).icon);

		// Turning new messages off stores "1" for that switch and also redraws vibration as off.
		settings.findViewById(R.id.set_new_msg).performClick();
		assertEquals("1", Sharepreferen.getData(settings, "set_new"));
		assertEquals(R.drawable.swit_off, drawn(settings, R.id.set_vibration));
		settings.findViewById(R.id.set_vibration).performClick();
		assertEquals("0", Sharepreferen.getData(settings, "set_vibration"));

		// A fresh screen draws every switch from the stored values. Turning new messages back on
		// shows vibration on again, while ring keeps its own stored off state.
		settings = open(SettingActivity.class, null);
		assertEquals(R.drawable.swit_off, drawn(settings, R.id.set_new_msg));
		assertEquals(R.drawable.swit_off, drawn(settings, R.id.set_vibration));
		settings.findViewById(R.id.set_new_msg).performClick();
		assertEquals(R.drawable.swit_off, drawn(settings, R.id.set_ring));
		assertEquals(R.drawable.swit_on, drawn(settings, R.id.set_vibration));
	}

	@Test
	public void pushStartsWithTheMainScreenAndFollowsTheNewMessageSwitch() {
		// Opening the main screen starts push once. Each new-message click then stops or starts
		// it, which gives the three calls in this order.
		open(MainActivity.class, null);
		SettingActivity settings = open(SettingActivity.class, null);
		settings.findViewById(R.id.set_new_msg).performClick();
		settings.findViewById(R.id.set_new_msg).performClick();
		assertEquals("[startWork, stopWork, startWork]", pushCalls().toString());

		// Switching new messages off again adds one stopWork. Opening the main screen then adds no
		// startWork, so there are four calls in all.
		settings.findViewById(R.id.set_new_msg).performClick();
		open(MainActivity.class, null);
		assertEquals(4, pushCalls().size());
	}

	@Test
	public void theCacheSizeIsShownAndClearedThroughTheDialog() throws Exception {
		// A 2048-byte file in the app cache shows as 2.00KB, so the size is counted in units of
		// 1024 bytes with two decimals.
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		FileOutputStream out = new FileOutputStream(cache);
		out.write(new byte[2048]);
		out.close();
		SettingActivity settings = open(SettingActivity.class, null);
		TextView size = (TextView) settings.findViewById(R.id.set_cache_tv);
		assertEquals("2.00KB", size.getText().toString());

		settings.findViewById(R.id.set_clear_cache).performClick();
		// Nothing is cleared until the dialog's OK button is pressed. After that the label reads
		// 0B and the file is gone.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertdialog_ok).performClick();
		assertEquals("0B", size.getText().toString());
		assertFalse(cache.exists());
	}

	@Test
	public void logoutClearsTheLogin() {
		// A stored login makes the exit button visible. Clicking it clears the static flag and
		// hides the button straight away.
		storeLogin("1", "k8f3a1", "13800000001");
		SettingActivity settings = open(SettingActivity.class, null);
		View exit = settings.findViewById(R.id.set_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		assertFalse(UntilComment.isLogin);
		assertEquals(View.INVISIBLE, exit.getVisibility());

		// The main screen then loads its page with key 0, as it does when logged out, and a fresh
		// settings screen keeps the exit button hidden.
		MainActivity main = open(MainActivity.class, null);
		assertFalse(UntilComment.isLogin);
		assertEquals("http://www.mallhost.example/mobile/index.php?key=0",
				shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastLoadedUrl());
		assertTrue(open(SettingActivity.class, null).findViewById(R.id.set_exit).getVisibility() != View.VISIBLE);
	}
}
