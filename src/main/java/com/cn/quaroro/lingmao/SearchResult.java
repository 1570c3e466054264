/*
 * Shows a web page in a WebView with JavaScript enabled, using the TITLE, URL and isClick extras
 * from the starting intent. A custom WebViewClient screens each page start: URLs containing
 * flow.php open ShoppingBuses, the mobile home URL closes this screen, and every other URL starts
 * UntilComment's timeout watcher on mhandler and shows the progress bar. A load error or a timeout
 * swaps the WebView for a no-network layout with a retry button. clickTime counts finished forward
 * loads, so the back controls step through WebView history until one page remains and then close
 * the screen.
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
import android.view.View.OnClickListener;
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

public class SearchResult extends Activity implements OnClickListener {
	private WebView serachresult_webview;
	private RelativeLayout serachresult_back_ly;
	private TextView serachresult_title;
	private Button serachresult_back;
	private ProgressBar progressbar;
	private String titles, urls = "";
	private String isClick = "0";
	/**
	 * isLoad stays true until a page start is accepted. When isClick is "1", every later page
	 * start is stopped, so only the first load or a retry gets through. isGoBack marks that the
	 * next finished page came from goBack.
	 */
	private boolean isLoad = true, isGoBack = false;
	/**
	 * Counts finished page loads that were not caused by going back; the back controls use it to
	 * decide between goBack and finish.
	 */
	private int clickTime = 0;
	private LinearLayout serachresult_no_wifi;
	private Button serachresult_try_again;
	/**
	 * Only TIMEOUT_ERROR is handled. The same handler is passed to UntilComment.startThreadOutTime
	 * on each page start.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UntilComment.TIMEOUT_ERROR:
				showNotWifi();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		initLayout();
		initLisenning();
		initData();
	}

	private void initLayout() {
		serachresult_title = (TextView) findViewById(R.id.serachresult_title);
		serachresult_back_ly = (RelativeLayout) findViewById(R.id.serachresult_back_ly);
		serachresult_back = (Button) findViewById(R.id.serachresult_back);
		serachresult_webview = (WebView) findViewById(R.id.serachresult_webview);
		progressbar = (ProgressBar) findViewById(R.id.serachresult_progressbar);
		serachresult_no_wifi = (LinearLayout) findViewById(R.id.serachresult_no_wifi);
		serachresult_try_again = (Button) findViewById(R.id.serachresult_try_again);
	}

	private void initLisenning() {
		serachresult_back.setOnClickListener(this);
		serachresult_back_ly.setOnClickListener(this);
		serachresult_try_again.setOnClickListener(this);
	}

	private void initData() {
		clickTime = 0;
		Intent it = getIntent();
		titles = it.getStringExtra("TITLE");
		urls = it.getStringExtra("URL");
		isClick = it.getStringExtra("isClick");
		serachresult_title.setText(titles);
		serachresult_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = serachresult_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		serachresult_webview.loadUrl(urls);
		serachresult_webview.setWebViewClient(new WebViewClient() {
			// loadnumble counts resources requested since the last accepted page start. isNoWifi
			// and temp_url record whether an error hit the page currently loading.
			private int loadnumble = 0;
			boolean isNoWifi = false;
			String temp_url = "";

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// With isClick "1", the first page sets isLoad to false, so any later navigation,
				// such as following a link, is stopped here until retry sets isLoad back to true.
				if (isClick.equals("1") && !isLoad) {
					serachresult_webview.stopLoading();
				} else {
					if (url.contains("flow.php")) {
						serachresult_webview.stopLoading();
						gotoNewItent(url, "购物车");
					} else if (url.equals("http://www.shop.example/mobile/")) {
						serachresult_webview.stopLoading();
						finish();
					} else {
						isLoad = false;
						isNoWifi = false;
						temp_url = url;
						loadnumble = 0;
						UntilComment.startThreadOutTime(mhandler);
						if (progressbar.getVisibility() != View.VISIBLE) {
							progressbar.setVisibility(View.VISIBLE);
						}
						Log.d("onPageStarted_serachresult", "url=" + url);
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_serachresult", "url=" + url);
				closeProgressBar();
				UntilComment.isRunninOuttime = false;
				// The no-network layout stays up only when an error was flagged and the finished
				// URL is the one that failed. For example, an error on page A followed by a finish
				// for A keeps the layout, while a finish for a different URL hides it.
				if (!isNoWifi || !temp_url.equals(url)) {
					// 假如开启了能访问的提示，则不关闭
					closeWifiLayout();
					// A finish that follows goBack only clears isGoBack; forward loads raise
					// clickTime.
					if (!isGoBack) {
						clickTime++;
					}
					isGoBack = false;
					Log.d("clickTime", "clickTime=" + clickTime);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("onReceivedError_serachresult", "url=" + failingUrl);
				isNoWifi = true;
				showNotWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// On the fourth resource (count 3), the shared timeout flag is cleared. On the
				// eighth (count 7), the progress bar is hidden even if the page has not finished.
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

	private void gotoNewItent(String url, String title) {
		Intent inten = new Intent();
		inten.setClass(this, ShoppingBuses.class);
		inten.putExtra("TITLE", title);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		startActivity(inten);
	}

	protected void closeProgressBar() {
		if (progressbar.getVisibility() == View.VISIBLE) {
			progressbar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serachresult_back:
		case R.id.serachresult_back_ly:
			// For example, after two forward pages clickTime is 2, so back decrements it to 1 and
			// calls goBack. The next back then finishes the activity.
			if (clickTime > 1) {
				Log.d("clickTime", "clickTime=" + clickTime);
				clickTime--;
				isGoBack = true;
				serachresult_webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.serachresult_try_again:
			// Setting isLoad lets the reloaded page pass the isClick "1" check in onPageStarted.
			isLoad = true;
			serachresult_webview.reload();
			break;
		}
	}

	/**
	 * Both overrides only call super, so progress and title events get the default handling.
	 */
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
	 * Shows the no-network layout and hides both the WebView and the progress bar. It also clears
	 * UntilComment.isRunninOuttime, the same static flag that onPageFinished and onLoadResource
	 * clear.
	 */
	private void showNotWifi() {
		if (serachresult_no_wifi.getVisibility() != View.VISIBLE) {
			serachresult_no_wifi.setVisibility(View.VISIBLE);
		}
		if (serachresult_webview.getVisibility() == View.VISIBLE) {
			serachresult_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime = false;
	}

	private void closeWifiLayout() {
		if (serachresult_webview.getVisibility() != View.VISIBLE) {
			serachresult_webview.setVisibility(View.VISIBLE);
		}
		if (serachresult_no_wifi.getVisibility() == View.VISIBLE) {
			serachresult_no_wifi.setVisibility(View.GONE);
		}
	}

}
