/*
 * Shows a settings screen whose switches for new-message push, ring and vibration are stored in
 * Sharepreferen as the strings "0" and "1", and which also shows and clears the cache and logs the
 * user out. onCreate binds the views and listeners in initLayout before initData reads the stored
 * state, because every later step writes to those views. Each switch state is an int that doubles
 * as an index into swit_bg. While openNew is 1, the ring and vibration switches are drawn with
 * swit_bg[1] and ignore clicks. Their stored values are kept so they can be restored when openNew
 * returns to 0.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cn.quaroro.cache.CacheMange;
import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.push.PushService;

public class SettingActivity extends Activity implements OnClickListener {

	private Button set_back, set_new_msg;
	private Button set_ring, set_vibration, set_exit;
	private TextView set_cache_tv, set_back_tv;// 返回文本 和内存大小
	private TextView set_clear_cache;// 清除缓存
	/**
	 * Index 0 is swit_on and index 1 is swit_off, so a state of 0 draws swit_on and a state of 1
	 * draws swit_off.
	 */
	private Integer[] swit_bg = { R.drawable.swit_on, R.drawable.swit_off };
	/**
	 * These fields mirror the stored "set_new", "set_ring" and "set_vibration" values.
	 */
	private int openNew = 0;
	private int openRing = 0;
	private int openVibration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		initLayout();
		initData();
	}

	private void initData() {
		// The logout button is made visible only here; when not logged in it keeps whatever
		// visibility the layout gives it.
		if (UntilComment.isLogin) {
			// 如果登陆了显示
			set_exit.setVisibility(View.VISIBLE);
		}
		getCacheSize();
		getDatas();
	}

	private void getDatas() {
		// Each stored value is parsed and then used as an array index, so any value other than "0"
		// or "1" makes parseInt or the swit_bg lookup throw.
		openRing = Integer.parseInt(Sharepreferen.getData(SettingActivity.this,
				"set_ring"));
		openVibration = Integer.parseInt(Sharepreferen.getData(
				SettingActivity.this, "set_vibration"));
		openNew = Integer.parseInt(Sharepreferen.getData(SettingActivity.this,
				"set_new"));
		set_new_msg.setBackgroundResource(swit_bg[openNew]);
		// When new messages are set to 1, both sub-switches are drawn as swit_bg[1] whatever their
		// stored values are. The stored values are only shown again through openNewMsg.
		if (openNew == 1) {
			set_ring.setBackgroundResource(swit_bg[1]);
			set_vibration.setBackgroundResource(swit_bg[1]);
		} else {
			set_ring.setBackgroundResource(swit_bg[openRing]);
			set_vibration.setBackgroundResource(swit_bg[openVibration]);
		}
	}

	/**
	 * 获取缓存文件大小
	 */
	private void getCacheSize() {
		// If the size cannot be read, the stack trace is printed and the label keeps its previous
		// text.
		try {
			String size = CacheMange.getCacheSize(SettingActivity.this);
			set_cache_tv.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		set_back_tv = (TextView) findViewById(R.id.set_back_tv);
		set_cache_tv = (TextView) findViewById(R.id.set_cache_tv);
		set_clear_cache = (TextView) findViewById(R.id.set_clear_cache);
		set_back = (Button) findViewById(R.id.set_back);
		set_new_msg = (Button) findViewById(R.id.set_new_msg);
		set_ring = (Button) findViewById(R.id.set_ring);
		set_vibration = (Button) findViewById(R.id.set_vibration);
		set_exit = (Button) findViewById(R.id.set_exit);
		set_back.setOnClickListener(this);
		set_back_tv.setOnClickListener(this);
		set_new_msg.setOnClickListener(this);
		set_ring.setOnClickListener(this);
		set_vibration.setOnClickListener(this);
		set_clear_cache.setOnClickListener(this);
		set_exit.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back_tv:
		case R.id.set_back:
			finish();
			break;
		case R.id.set_new_msg:
			setNewMsg();
			break;
		case R.id.set_ring:
			setRing();
			break;
		case R.id.set_vibration:
			setVibration();
			break;
		case R.id.set_clear_cache:
			showDialog();
			break;
		case R.id.set_exit:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the static login fields and overwrites each saved account key with an empty string.
	 * The activity stays open and only the logout button is hidden.
	 */
	private void exitLogin() {
		UntilComment.isLogin = false;
		UntilComment.wx_img_url = null;
		UntilComment.user_id = null;
		UntilComment.user_name = null;
		saveUserInfor("user_id", "");
		saveUserInfor("us_name", "");
		saveUserInfor("wx_img", "");
		saveUserInfor("app_key", "");
		saveUserInfor("phone", "");
		saveUserInfor("passwd", "");
		set_exit.setVisibility(View.INVISIBLE);
	}

	private void saveUserInfor(String key, String value) {
		Sharepreferen.saveData(SettingActivity.this, key, value);
	}

	private void clearCache() {
		CacheMange.cleanInternalCache(SettingActivity.this);
		// Re-reads the size after cleaning so the label shows the new amount.
		getCacheSize();
	}

	// 设置震动
	private void setVibration() {
		// Ignored while openNew is 1. Otherwise the state flips, for example from 0 to 1: "1" is
		// saved, swit_off is drawn, and the 200 ms vibration still runs as feedback.
		if (openNew != 1) {
			if (openVibration == 0) {
				openVibration = 1;
				set_vibration.setBackgroundResource(swit_bg[1]);
			} else {
				openVibration = 0;
				set_vibration.setBackgroundResource(swit_bg[0]);
			}
			// 保存到sharepreferen
			Sharepreferen.saveData(SettingActivity.this, "set_vibration",
					openVibration + "");
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	// 设置铃声
	private void setRing() {
		// Works like setVibration, but the feedback is PlaySound, which runs on every toggle
		// whether the new value is 0 or 1.
		if (openNew != 1) {
			if (openRing == 0) {
				openRing = 1;
				set_ring.setBackgroundResource(swit_bg[1]);
			} else {
				openRing = 0;
				set_ring.setBackgroundResource(swit_bg[0]);
			}
			// 保存到sharepreferen
			Sharepreferen.saveData(SettingActivity.this, "set_ring", openRing
					+ "");
			PlaySound(SettingActivity.this);
		}
	}

	// 接收新消息
	private void setNewMsg() {
		// Switching to 1 calls closeNewMsg and switching to 0 calls openNewMsg. "set_new" is saved
		// only after either branch has run.
		if (openNew == 0) {
			openNew = 1;
			set_new_msg.setBackgroundResource(swit_bg[1]);
			closeNewMsg();
		} else {
			openNew = 0;
			set_new_msg.setBackgroundResource(swit_bg[0]);
			openNewMsg();
		}
		// 保存到sharepreferen
		Sharepreferen
				.saveData(SettingActivity.this, "set_new", openNew + "");
	}

	// 打开新消息接受通知
	private void openNewMsg() {
		// Restores the ring and vibration values that closeNewMsg saved, so the same rule applies
		// here: only "0" or "1" can be parsed and indexed.
		openRing = Integer.parseInt(Sharepreferen.getData(SettingActivity.this,
				"set_ring"));
		openVibration = Integer.parseInt(Sharepreferen.getData(
				SettingActivity.this, "set_vibration"));
		set_ring.setBackgroundResource(swit_bg[openRing]);
		set_vibration.setBackgroundResource(swit_bg[openVibration]);
		// 开启推送服务
		PushService.starService(SettingActivity.this);
	}

	/**
	 * The current ring and vibration values are saved before the buttons are forced to swit_bg[1].
	 * That way openNewMsg can bring back the user's choices; the in-memory fields are left
	 * unchanged.
	 */
	private void closeNewMsg() {
		// 保存到sharepreferen
		Sharepreferen.saveData(SettingActivity.this, "set_ring", openRing
				+ "");
		Sharepreferen.saveData(SettingActivity.this, "set_vibration",
				openVibration + "");
		set_ring.setBackgroundResource(swit_bg[1]);
		set_vibration.setBackgroundResource(swit_bg[1]);
		// 关闭推送服务
		PushService.stopService(SettingActivity.this);
	}

	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is set after show(), and the buttons are then looked up in the dialog
		// window rather than in the activity.
		dialog.getWindow().setContentView(R.layout.show_alertdialog);
		Button cancel = (Button) dialog.getWindow().findViewById(
				R.id.alertdialog_cancel);
		Button ok = (Button) dialog.getWindow().findViewById(
				R.id.alertdialog_ok);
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
				// The cache is cleared only on confirm, after the dialog is dismissed.
				clearCache();
			}
		});

	}

	private void PlaySound(Context context) {
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		nt.icon = android.R.drawable.ic_lock_silent_mode_off;
		// With DEFAULT_SOUND as its only default, the notification plays the system default sound.
		nt.defaults = Notification.DEFAULT_SOUND;
		// One fixed id, so each toggle replaces the earlier notification instead of adding one.
		int soundId = 1;
		mgr.notify(soundId, nt);
	}
}
