/*
 * Loads the URL extra into a JavaScript-enabled WebView and swaps in a retry layout when a page
 * reports an error or UntilComment's timeout fires through mhandler. Each page start shows the
 * progress bar and restarts the timeout. Page finish, the fourth loaded resource or showNotWifi
 * clears UntilComment.isRunninOuttime. The retry button reloads the current page.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cn.quaroro.comment.UntilComment;

public class OtherActivity extends Activity implements View.OnClickListener {
	private WebView other_webview;
	/**
	 * Replaced by the URL extra in initData, which is null when the extra is missing.
	 */
	private String urls = "";
	private String titles;
	private ProgressBar progressbar;
	private Button other_try_again;
	private LinearLayout other_no_wifi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {// click_other_activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.click_other_activity);
		initLayout();
		initLisenning();
		initData();
	}

	private void initLayout() {
		other_webview = (WebView) findViewById(R.id.other_webview);
		progressbar = (ProgressBar) findViewById(R.id.other_progressbar);
		other_no_wifi = (LinearLayout) findViewById(R.id.other_no_wifi);
		other_try_again = (Button) findViewById(R.id.other_try_again);
	}

	private void initLisenning() {
		other_try_again.setOnClickListener(this);
	}

	private void initData() {
		Intent it = getIntent();
		titles = it.getStringExtra("TITLE");
		urls = it.getStringExtra("URL");
		other_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = other_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);

		// No network check comes before this load; with no connection, the error callback or the
		// timeout shows the retry layout instead.
		other_webview.loadUrl(urls);
		other_webview.setWebViewClient(new WebViewClient() {
// Reset on each page start: loadnumble counts resources, isNoWifi marks an error, and temp_url
// holds the starting URL.
private int loadnumble=0;
boolean isNoWifi=false;
String temp_url="";
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isNoWifi=false;
				temp_url=url;
				loadnumble=0;
				UntilComment.startThreadOutTime(mhandler);
				if (progressbar.getVisibility() != View.VISIBLE) {
					progressbar.setVisibility(View.VISIBLE);
				}

				Log.d("onPageStarted_other", "url=" + url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_other", "url=" + url);
			
				closeProgressBar();
				UntilComment.isRunninOuttime = false;
				// After an error, a finish for the same URL keeps the retry layout, while a finish
				// for another URL restores the WebView.
				if (!isNoWifi) {
					closeWifiLayout();
				}else {
					if (!temp_url.equals(url)) {
						closeWifiLayout();
					}

				}
					
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("onReceivedError_other", "url=" + failingUrl);
				isNoWifi=true;
					showNotWifi();
						
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// The fourth resource after a start (count 3) clears the timeout flag, and the
				// eighth (count 7) hides the progress bar.
				if (loadnumble == 3) {
					UntilComment.isRunninOuttime = false;
				} else if (loadnumble == 7) {
					closeProgressBar();
				}
				loadnumble++;
				super.onLoadResource(view, url);
			}
		});
	

		
		
	}

	protected void setTitiles() {

	}

	protected void closeProgressBar() {
		if (progressbar.getVisibility() == View.VISIBLE) {
			progressbar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Given to UntilComment.startThreadOutTime on each page start. Only TIMEOUT_ERROR is handled,
	 * and it shows the retry layout.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UntilComment.TIMEOUT_ERROR:
				showNotWifi();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class chromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * Reload retries whatever the WebView last tried, without reading the extras again; the retry
	 * layout hides only when onPageFinished calls closeWifiLayout.
	 */
	@Override
	public void onClick(View v) {
		// Only the try-again button has this listener.
		other_webview.reload();
	}

	/**
	 * Reached from the error callback or a timeout message; it also stops the progress bar and
	 * clears the timeout flag.
	 */
	private void showNotWifi() {
		
		if (other_no_wifi.getVisibility() != View.VISIBLE) {
			other_no_wifi.setVisibility(View.VISIBLE);
		}
		if (other_webview.getVisibility() == View.VISIBLE) {
			other_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime = false;

	}

	/**
	 * Reverses showNotWifi but leaves the progress bar alone, which onPageFinished has already
	 * hidden.
	 */
	private void closeWifiLayout() {
		if (other_webview.getVisibility() != View.VISIBLE) {
			other_webview.setVisibility(View.VISIBLE);
		}
		if (other_no_wifi.getVisibility() == View.VISIBLE) {
			other_no_wifi.setVisibility(View.GONE);
		}
		
	}
	
}
