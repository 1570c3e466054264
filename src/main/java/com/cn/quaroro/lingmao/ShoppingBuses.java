/*
 * Hosts a WebView for the page named by the "TITLE", "URL" and "isClick" intent extras. The
 * WebViewClient callbacks drive a progress bar and a timeout started through
 * UntilComment.startThreadOutTime. When that timeout sends TIMEOUT_ERROR to mhandler, the
 * no-network layout replaces the page, and shop_try_again reloads it. Some URLs close the screen,
 * and the collection and checkout pages send a logged-out user to LoginActivity instead. clickTime
 * counts finished page loads so that the back controls step the WebView back until a single page
 * remains.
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

public class ShoppingBuses extends Activity implements OnClickListener {

	private Button shop_back, shop_try_again;// 返回按钮和重试按钮
	private RelativeLayout shop_back_ly;// 返回布局
	private TextView shop_title;// 显示标题的文本
	private WebView shop_webview;// 显示网页内容
	private String titles;// 传过来的标题值
	private String urls = "";
	private ProgressBar progressbar;
	private LinearLayout shop_no_wifi;
	/**
	 * When it equals "1", only the first page start (or the first start after a retry) may load,
	 * and isLoad records whether that start has happened.
	 */
	private String isClick = "0";
	private boolean isLoad = true;
	/**
	 * Set just before goBack so that the page finish it causes is not counted in clickTime.
	 */
	private boolean isGoBack = false;
	private int clickTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shop_buses);
		initLayout();
		initLisenning();
		initData();
	}

	// 初始化控件
	private void initLayout() {
		shop_title = (TextView) findViewById(R.id.shop_title);
		shop_back_ly = (RelativeLayout) findViewById(R.id.shop_back_ly);
		shop_back = (Button) findViewById(R.id.shop_back);
		shop_webview = (WebView) findViewById(R.id.shop_webview);
		progressbar = (ProgressBar) findViewById(R.id.shop_progressbar);
		shop_no_wifi = (LinearLayout) findViewById(R.id.shop_no_wifi);
		shop_try_again = (Button) findViewById(R.id.shop_try_again);
	}

	// 初始化设置监听
	private void initLisenning() {
		shop_back.setOnClickListener(this);
		shop_back_ly.setOnClickListener(this);
		shop_try_again.setOnClickListener(this);
	}

	// 显示网页
	private void initData() {
		clickTime=0;
		Intent it = getIntent();
		titles = it.getStringExtra("TITLE");
		urls = it.getStringExtra("URL");
		// The isClick extra must be supplied, because onPageStarted calls equals on it.
		isClick = it.getStringExtra("isClick");
		shop_title.setText(titles);
		shop_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = shop_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		shop_webview.loadUrl(urls);
		shop_webview.setWebViewClient(new WebViewClient() {
			private int loadnumble = 0;
			boolean isNoWifi = false;
			String temp_url = "";

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// With isClick "1", the first start sets isLoad to false and loads normally. Any
				// later navigation, such as a tapped link, has isLoad false and is stopped, which
				// keeps the view on its first page.
				if (isClick.equals("1") && !isLoad) {
					shop_webview.stopLoading();
				} else {
					isLoad = false;
					isNoWifi = false;
					temp_url = url;
					loadnumble = 0;
					// This exact URL closes the screen instead of loading.
					if (url.equals("http://www.shop.example/mobile/seller_store.php?sid=")) {
						shop_webview.stopLoading();
						finish();
					} else if (url.contains("user.php?act=collection_list")||url.contains("flow.php?step=checkout")) {
						// There is no return after finish, so the home-page check below still runs
						// for these URLs.
						if (!UntilComment.isLogin) {
							Intent loggin = new Intent();
							loggin.setClass(ShoppingBuses.this,
									LoginActivity.class);
							startActivity(loggin);
							shop_webview.stopLoading();
							finish();
						}
						// The mobile home page, with or without index.php, closes the screen.
						if (url.equals("http://www.shop.example/mobile/")
								|| url.equals("http://www.shop.example/mobile/index.php")) {
							shop_webview.stopLoading();
							finish();
						} else {
							// 开启线程是否超时
							UntilComment.startThreadOutTime(mhandler);
							if (progressbar.getVisibility() != View.VISIBLE) {
								progressbar.setVisibility(View.VISIBLE);
							}
							Log.d("onPageStarted_shop", "url=" + url);
						}
					} else {
						if (url.equals("http://www.shop.example/mobile/")
								|| url.equals("http://www.shop.example/mobile/index.php")) {
							shop_webview.stopLoading();
							finish();
						} else {
							// 开启线程是否超时
							UntilComment.startThreadOutTime(mhandler);
							if (progressbar.getVisibility() != View.VISIBLE) {
								progressbar.setVisibility(View.VISIBLE);
							}
							Log.d("onPageStarted_shop", "url=" + url);
						}
					}
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_shop", "url=" + url);
				closeProgressBar();
				UntilComment.isRunninOuttime = false;
				// This is skipped only when the finish belongs to the same URL that just raised an
				// error. For example, an error on page A sets isNoWifi, so A's finish is not
				// counted, but a later finish for page B restores the page and counts.
				if (!isNoWifi || !temp_url.equals(url)) {
					closeWifiLayout();
					// A finish caused by goBack clears the flag without incrementing clickTime.
					if(!isGoBack){
						clickTime++;
					}
					isGoBack=false;
					Log.d("clickTime", "clickTime="+clickTime);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("onReceivedError_shop", "url=" + failingUrl);
				isNoWifi = true;
				showNotWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// loadnumble is reset on every page start. The fourth resource load (count 3)
				// clears the timeout flag, and the eighth (count 7) hides the progress bar before
				// the page finishes.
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

	// 关闭进度条
	protected void closeProgressBar() {
		if (progressbar.getVisibility() == View.VISIBLE) {
			progressbar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 设置监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_back_ly:
		case R.id.shop_back:
			// For example, page 1 finishes (clickTime 1) and a link loads page 2 (clickTime 2).
			// Back then sets clickTime to 1 and goes back, and the next back finishes the screen.
			if (clickTime > 1) {
				Log.d("clickTime", "clickTime="+clickTime);
				clickTime--;
				isGoBack = true;
				shop_webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.shop_try_again:
			// Resetting isLoad lets the reload pass the isClick "1" check in onPageStarted.
			isLoad = true;
			shop_webview.reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field on the main thread, so the timeout message is handled on the UI thread,
	 * where the views can be changed.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UntilComment.TIMEOUT_ERROR:
				// 显示无网络布局
				showNotWifi();
				break;
			default:
				break;
			}
		}
	};

	private void showNotWifi() {
		if (shop_no_wifi.getVisibility() != View.VISIBLE) {
			shop_no_wifi.setVisibility(View.VISIBLE);
		}
		if (shop_webview.getVisibility() == View.VISIBLE) {
			shop_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		// Clears the timeout flag so the no-network layout is not shown again for the same load.
		UntilComment.isRunninOuttime = false;
	}

	private void closeWifiLayout() {
		if (shop_webview.getVisibility() != View.VISIBLE) {
			shop_webview.setVisibility(View.VISIBLE);
		}
		if (shop_no_wifi.getVisibility() == View.VISIBLE) {
			shop_no_wifi.setVisibility(View.GONE);
		}
	}

	/**
	 * Both overrides only call the superclass, so this client adds no behaviour of its own.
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
}
