/*
 * Help screen: its rows open other activities, place a phone call or run a version check. The
 * version check starts a background thread that posts get_version and app_type android to the
 * server and parses the JSON reply. On success the thread stores the server version in the version
 * field and sends 1 to mhandle; an empty reply, a status below 1 or bad JSON sends -1. mhandle
 * runs on the main thread, so reultVersion and versionDialog build the dialog there, comparing
 * against the versionName that initData read.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.network.MyHttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHelpActivity extends Activity implements View.OnClickListener {
	private RelativeLayout help_back;
	private RelativeLayout help_question;
	private RelativeLayout help_feelback;
	private RelativeLayout help_about;
	private RelativeLayout help_callus;
	private RelativeLayout help_version;// 版权申明
	private RelativeLayout help_version_check;
	private TextView help_current_version;// 当前版本信息

	/**
	 * Dialled by onlineService.
	 */
	private String phone = "4001234567";
	/**
	 * Relative path appended to the server base in versionHttpData; the query pairs are sent
	 * separately.
	 */
	private String url = "mobile/app_index.php?";
	/**
	 * Kept as the fallback when the package lookup fails; otherwise replaced by versionName.
	 */
	private String local_version="1.0";
	/**
	 * Written by the background thread before it sends message 1, and read by reultVersion on the
	 * main thread after that message arrives.
	 */
	private String version;
	/**
	 * Overwritten with app_path from a successful version reply.
	 */
	private String app_download_url="mobile/app_index.php?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_help);

		initLyout();
		initLisening();
		initData();

	}

	private void initData() {
		try {
			PackageManager manager=getPackageManager();
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			// reultVersion compares this with the server's version part by part, so a versionName
			// such as "1.2.3" is read as 1, 2 and 3.
			local_version=info.versionName;
			help_current_version.setText("当前版本："+"version "+local_version);
		} catch (PackageManager.NameNotFoundException e) {
			
			// On failure local_version stays "1.0" and the version label keeps its layout text.
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread after message 1, once the background thread has set version. The
	 * values are compared number by number between the dots, a missing one counting as 0: local
	 * "1.0" against server "1.5" gives 0 < 5, so the update prompt shows, and "1.5.1" against "1.5"
	 * counts as the latest.
	 */
	protected void reultVersion() {
		if (version.equals("")&&version.isEmpty()) {
			versionDialog("当前版本已经是最新版本。", false);
		} else {
			String[] server_parts=version.split("\\.");
			String[] local_parts=local_version.split("\\.");
			int compare=0;
			// The loop stops at the first part that differs, so local "2.0" against server "1.9"
			// ends at i=0 with compare 1.
			for (int i=0;compare==0&&i<Math.max(server_parts.length, local_parts.length);i++) {
				compare=Integer.compare(i<local_parts.length?Integer.parseInt(local_parts[i]):0, i<server_parts.length?Integer.parseInt(server_parts[i]):0);
			}
			// Equal versions count as latest, so "1.0" against "1" gives 0 and no update prompt.
			if (compare>=0) {
				versionDialog("当前版本已经是最新版本。", false);
			}else {
				versionDialog("当前不是最新版本，需要更新版本？", true);
			}
		}
	}

	private void initLisening() {
		help_back.setOnClickListener(this);
		help_question.setOnClickListener(this);
		help_feelback.setOnClickListener(this);
		help_about.setOnClickListener(this);
		help_callus.setOnClickListener(this);
		help_version.setOnClickListener(this);// 版权
		help_version_check.setOnClickListener(this);
	}

	private void initLyout() {
		help_back = (RelativeLayout) findViewById(R.id.help_back);

		help_question = (RelativeLayout) findViewById(R.id.help_question);

		help_feelback = (RelativeLayout) findViewById(R.id.help_feelback);

		help_about = (RelativeLayout) findViewById(R.id.help_about);

		help_callus = (RelativeLayout) findViewById(R.id.help_callus);

		help_version = (RelativeLayout) findViewById(R.id.help_version);// 版权申明
		help_version_check = (RelativeLayout) findViewById(R.id.help_version_check);
		help_current_version=(TextView) findViewById(R.id.help_current_version);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			finish();
			onDestroy();
			break;
		case R.id.help_question:
			// This and help_version open the same activity, told apart only by the Title extra.
			gotoVersionOrQuestion("常见问题");
			break;
		case R.id.help_feelback:
			Intent inten_resp = new Intent();
			inten_resp.setClass(MainHelpActivity.this, ResponseActivity.class);
			startActivity(inten_resp);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
			break;
		case R.id.help_about:
			Intent inten_about = new Intent();
			inten_about.setClass(MainHelpActivity.this, AboutActivity.class);
			startActivity(inten_about);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
			break;
		case R.id.help_callus:
			onlineService();
			break;

		case R.id.help_version:
			gotoVersionOrQuestion("版权声明");
			break;

		case R.id.help_version_check:
			versionHttpData();
			break;

		default:
			break;
		}

	}

	private void gotoVersionOrQuestion(String title) {
		Intent inten = new Intent();
		inten.setClass(MainHelpActivity.this, VersionRingActivity.class);
		inten.putExtra("Title", title);
		startActivity(inten);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
	}

	private void onlineService() {

		// ACTION_CALL dials directly without the dialer screen, and the platform requires the
		// CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));
		startActivity(intent);
	}

	
	private void versionDialog(String conent,boolean isdownload) {
		// The reply can arrive after the user has left, and a dialog must not be shown for a
		// finishing activity.
		if (isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(MainHelpActivity.this).create();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(R.layout.show_alertdialog);
		TextView title = (TextView) dialog.getWindow().findViewById(
				R.id.alertdialog_title);
		TextView content=(TextView) dialog.getWindow().findViewById(R.id.alertdialog_content);
		title.setText("版本信息");
		content.setText(conent);
		Button cancel = (Button) dialog.getWindow().findViewById(R.id.alertdialog_cancel);
		Button ok = (Button) dialog.getWindow().findViewById(R.id.alertdialog_ok);
	
		// Either button only dismisses the dialog.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});

	}

	private void versionHttpData() {
		// The request runs off the main thread, and results reach the UI only through mhandle
		// messages.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("m", "get_version"));
				pairs.add(new BasicNameValuePair("app_type", "android"));
				MyHttpRequest request = new MyHttpRequest();
				String result = request.httpRequestes("http://www.shopapp.example/" + url,
						pairs);
				if (result.isEmpty()) {
					mhandle.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						int status = object.optInt("status");
						// optInt gives 0 for a missing status, so a reply without one counts as
						// failure.
						if (status < 1) {
							mhandle.sendEmptyMessage(-1);
						} else {
							String c = object.optString("content");
							// content holds a JSON string that is parsed a second time.
							JSONObject ob = new JSONObject(c);
							// optString gives "" for a missing version, which reultVersion reports
							// as already the latest.
							version = ob.optString("version");
							String app_path=ob.optString("app_path");
							if (app_path!=null) {
								app_download_url=app_path;
							}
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

	private Handler mhandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Failures show the same up-to-date text as a successful check that finds no newer
			// version.
			case -1:
				versionDialog("当前版本已经是最新版本",false);
				break;
			case 1:
				reultVersion();
				break;
			}
		}
	};

}
