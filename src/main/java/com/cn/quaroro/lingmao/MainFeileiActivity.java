/*
 * Reads the TITLE and URL extras, runs a network check, and then either loads the URL into a
 * JavaScript-enabled WebView or shows the retry layout at once. On each page start the
 * WebViewClient shows the progress bar and starts UntilComment's timeout with mhandler. The fourth
 * loaded resource, page finish or showNotWifi clears UntilComment.isRunninOuttime. A load error or
 * a timeout message hides the WebView behind the retry layout, and the try-again button runs
 * loadHtml again.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.network.CheckNetword;

/**
 * Shows the page named by the "URL" extra in a WebView, with the "TITLE" extra as heading. The
 * no-network layout replaces the WebView when the network check fails, a load error is reported or
 * mhandler gets TIMEOUT_ERROR.
 */
public class MainFeileiActivity extends Activity implements View.OnClickListener {
	private TextView fenlei_title;
	private WebView feilei_webview;
	private Button feilei_back;
	private CheckNetword net;
	private RelativeLayout fenlei_back_ly;
	/**
	 * Replaced by the URL extra in initData before any load, so this default is never loaded;
	 * onKeyDown compares the current page against whatever this holds.
	 */
	private String url = "http://wss.shopapp.example/mobile/catalog.php";
	private ProgressBar progressbar;
	private LinearLayout fenlei_no_wifi;
	private Button fenlei_try_again;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fenlei_activity);
		// Views must be looked up first, because the listener setup and initData dereference these
		// fields.
		initLayout();
		initLisenning();
		initData();

	}

	// 初始化布局
	private void initLayout() {
		fenlei_title = (TextView) findViewById(R.id.fenlei_title);
		fenlei_back_ly = (RelativeLayout) findViewById(R.id.fenlei_back_ly);
		feilei_back = (Button) findViewById(R.id.feilei_back);
		feilei_webview = (WebView) findViewById(R.id.feilei_webview);
		progressbar = (ProgressBar) findViewById(R.id.feilei_progressbar);
		fenlei_no_wifi = (LinearLayout) findViewById(R.id.fenlei_no_wifi);
		fenlei_try_again = (Button) findViewById(R.id.fenlei_try_again);

	}

	private void initLisenning() {
		fenlei_back_ly.setOnClickListener(this);
		feilei_back.setOnClickListener(this);
		fenlei_try_again.setOnClickListener(this);
	}

	private void initData() {
		// 得到传递过来的参数
		Intent it = getIntent();
		String title = it.getStringExtra("TITLE");
		// Without a URL extra this is null, and loadHtml hands it to loadUrl unchanged.
		url = it.getStringExtra("URL");

		fenlei_title.setText(title);
		feilei_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = feilei_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);

		// The load starts before the client below is attached, but WebView reports page events
		// later on the main thread, after initData has returned, so the client still receives
		// them.
		loadHtml();

		feilei_webview.setWebViewClient(new WebViewClient() {
			// loadnumble counts onLoadResource calls since the last page start, isNoWifi records
			// an error for that load, and temp_url holds the URL it started with.
			private int loadnumble = 0;
			boolean isNoWifi=false;
			String temp_url="";

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				UntilComment.startThreadOutTime(mhandler);
				isNoWifi=false;
				temp_url=url;
				loadnumble = 0;
				if (progressbar.getVisibility() != View.VISIBLE) {
					progressbar.setVisibility(View.VISIBLE);
				}

				Log.d("onPageStarted", "url=" + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished", "url=" + url);
				closeProgressBar();
				UntilComment.isRunninOuttime = false;

				// After an error the retry layout stays up if the page that finishes is the one
				// that started, so start X, error, finish X keeps it shown; a finish for a
				// different URL brings the WebView back.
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
				isNoWifi=true;
				showNotWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Counted from the page start: the fourth resource (count 3) clears the timeout
				// flag, and the eighth (count 7) hides the progress bar if onPageFinished has not
				// already done so.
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

	/**
	 * Passed to UntilComment.startThreadOutTime on every page start. Only TIMEOUT_ERROR is handled;
	 * other codes are ignored.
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

	private void loadHtml() {
		// Created on the first call and reused by each later try-again click.
		if (net == null) {
			net = new CheckNetword(this);
		}
		// When the check fails, nothing is loaded, and the retry layout stays until a later
		// try-again succeeds and the page finishes.
		if (!net.netWorkState(false)) {
			showNotWifi();
		} else {

			feilei_webview.loadUrl(url);
		}

	}

	private void closeProgressBar() {
		if (progressbar.getVisibility() == View.VISIBLE) {
			progressbar.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	class chromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// WebView reports 0 to 100, while the activity's progress scale runs to 10000, so 50
			// becomes 5000.
			setProgress(newProgress * 100);

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// This sets the window title; fenlei_title keeps the TITLE extra.
			setTitle(title);
			super.onReceivedTitle(view, title);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls share the same case, so either one closes the screen.
		case R.id.fenlei_back_ly:
		case R.id.feilei_back:
			finish();
			break;
		case R.id.fenlei_try_again:
			// Runs the network check again and reloads url; the WebView returns only when a later
			// onPageFinished calls closeWifiLayout.
			loadHtml();
			break;
		default:
			break;
		}

	}

	/**
	 * Reached from a failed network check, a load error or a timeout message; it also stops the
	 * progress bar and clears the timeout flag so the running timeout check ends.
	 */
	protected void showNotWifi() {
		if (fenlei_no_wifi.getVisibility() != View.VISIBLE) {
			fenlei_no_wifi.setVisibility(View.VISIBLE);
		}
		if (feilei_webview.getVisibility() == View.VISIBLE) {
			feilei_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime = false;

	}

	/**
	 * Reverses showNotWifi but leaves the progress bar as it is.
	 */
	private void closeWifiLayout() {
		if (feilei_webview.getVisibility() != View.VISIBLE) {
			feilei_webview.setVisibility(View.VISIBLE);
		}
		if (fenlei_no_wifi.getVisibility() == View.VISIBLE) {
			fenlei_no_wifi.setVisibility(View.GONE);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("ontag", "feilei_webview.getUrl()=" + feilei_webview.getUrl()
				+ "  ," + url);
		// For the back key, while the WebView is on a page other than the start url and has a page
		// before it, this goes back in history and returns false. Otherwise, as on the start page,
		// after a redirect or before any page has loaded, default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && feilei_webview.canGoBack()
				&& feilei_webview.getUrl() != null
				&& !feilei_webview.getUrl().equals(url)) {
			feilei_webview.goBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
