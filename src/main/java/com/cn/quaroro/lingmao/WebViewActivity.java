/*
 * Shows a titled WebView page given by the TITLE, URL and isClick extras and sends certain
 * navigations to native screens. The WebViewClient set in initData checks every page start. Some
 * URLs open the product detail, wallet, login or follow screens, some are stopped or close this
 * activity, and the rest load with a progress bar and a timeout started through
 * UntilComment.startThreadOutTime, whose TIMEOUT_ERROR reaches mhandler. Load errors and timeouts
 * swap in a retry layout, and clickTime counts finished pages so back walks web history before
 * closing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.quaroro.comment.UntilComment;

public class WebViewActivity extends Activity implements View.OnClickListener{
    private WebView webview_webview;
	private Button webview_back,webview_try_again;
	private ProgressBar progressbar;
	private String titles;
	private TextView webview_title;
	private LinearLayout webview_no_wifi;
	private RelativeLayout webview_back_ly;
	private String urls="";
	/**
	 * "1" lets the page load only once; later navigations are stopped until the retry button sets
	 * isLoad again.
	 */
	private String isClick="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_activity);
		initLayout();
		initLisenning();
		initData();
	}
	/***
	 * 布局初始化
	 */
	private void initLayout() {
		webview_title=(TextView) findViewById(R.id.webview_title);
		webview_back_ly=(RelativeLayout) findViewById(R.id.webview_back_ly);
		webview_back=(Button) findViewById(R.id.webview_back);
		webview_webview=(WebView) findViewById(R.id.webview_webview);
		progressbar=(ProgressBar) findViewById(R.id.webview_progressbar);
		webview_no_wifi=(LinearLayout) findViewById(R.id.webview_no_wifi);
		webview_try_again=(Button) findViewById(R.id.webview_try_again);
	}
	/***
	 * 监听器初始化
	 */
	private void initLisenning() {
		webview_back.setOnClickListener(this);
		webview_back_ly.setOnClickListener(this);
		webview_try_again.setOnClickListener(this);
	}
	/**
	 * Cleared on the first ordinary page start and set again by retry; only checked when isClick
	 * is "1".
	 */
	private boolean isLoad=true;
	private boolean isGoBack=false;
	/**
	 * Counts finished pages not reached through goBack and limits how far back goes. For example,
	 * open A (1), follow a link to B (2), press back: goBack to A, count 1; press back again and
	 * the activity finishes.
	 */
	private int clickTime=0;
	/***
	 * 数据初始化
	 */
	private void initData() {
		clickTime=0;
		Intent it=this.getIntent();
		titles=it.getStringExtra("TITLE");
		urls=it.getStringExtra("URL");
		isClick=it.getStringExtra("isClick");
		webview_title.setText(titles);
		webview_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = webview_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webview_webview.loadUrl(urls);
		webview_webview.setWebViewClient(new WebViewClient(){
			private int loadnumble=0;
			boolean isNoWifi=false;
			String temp_url="";
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// With isClick "1", every start after the first ordinary one is stopped.
				if(isClick.equals("1")&&!isLoad){
					webview_webview.stopLoading();
				}else{
				// Product links are handed to ProductDetaiActivity instead of loading here.
				if(url.contains("http://www.shop.example/mobile/goods.php?id=")){
					webview_webview.stopLoading();
					gotoDetailItent(url,"商品详情");
				}else if (url.contains("http://wpa.qq.com/msgrd?")||url.contains("tel:")) {
					webview_webview.stopLoading();
				}else{
					// Reaching the shop home page closes this screen and returns to the caller.
					if (url.equals("http://www.shop.example/mobile/") || url.equals("http://www.shop.example/mobile/index.php")) {
						webview_webview.stopLoading();
						finish();	
					}else if (url.contains("lingqianbao.php")) {
						webview_webview.stopLoading();
						wallet();
						WebViewActivity.this.finish();
					}else if (url.contains("weixin.qq.com/s?__biz=")) {
						webview_webview.stopLoading();
						guanzhuWX(url,"关注微信");
					}else{
						// Ordinary page: clears the error flag, remembers the URL for
						// onPageFinished, resets the resource counter and starts the timeout.
						isLoad=false;	
						isNoWifi=false;
						temp_url=url;
						loadnumble=0;
						UntilComment.startThreadOutTime(mhandler);
						if(progressbar.getVisibility()!=View.VISIBLE){
							progressbar.setVisibility(View.VISIBLE);
						}
						Log.d("onPageStarted_webview", "url="+url);
					}
				}
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_webview", "url="+url);
				closeProgressBar();
				UntilComment.isRunninOuttime=false;
				// When the page that failed finishes, the retry layout stays; any other finished
				// page hides it and, unless reached by goBack, increments clickTime.
				if(isNoWifi&&temp_url.equals(url)){
					
				}else{
					closeWifiLayout();
					if(!isGoBack)
					clickTime++;
					isGoBack=false;
					Log.d("clickTime", "clickTime="+clickTime);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("onReceivedError_webview", "url="+failingUrl);
				isNoWifi=true;
				showNotWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			

			@Override
			public void onLoadResource(WebView view, String url) {
				// Counts resources of the current page: after the fourth the shared timeout flag
				// is cleared, and after the eighth the progress bar is hidden.
				if(loadnumble==3){
					UntilComment.isRunninOuttime=false;
				}else if(loadnumble==7){
					closeProgressBar();
				}
				loadnumble++;
				super.onLoadResource(view, url);
			}
		});
	}
	/**********
	 * 关注微信
	 */
	private void guanzhuWX(String url, String title) {
		Intent inten = new Intent();
		inten.setClass(this, GuanZhuWX.class);
		inten.putExtra("TITLE", title);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		this.startActivity(inten);
	}
	/***
	 * 钱包
	 */
	private void wallet() {
		// Logged-out users go to LoginActivity; otherwise WalletActivity starts with request code
		// 1.
		if(!UntilComment.isLogin){
			Intent my=new Intent();
			my.setClass(this, LoginActivity.class);
			this.startActivity(my);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, WalletActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	/****
	 * 关闭进度条
	 */
	protected void closeProgressBar() {
		if(progressbar.getVisibility()==View.VISIBLE){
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
		case R.id.webview_back_ly:
		case R.id.webview_back:
			// Goes back in web history while more than one page is counted, otherwise closes the
			// screen.
			if(clickTime>1){
				Log.d("clickTime", "clickTime="+clickTime);
			    isGoBack=true;
				webview_webview.goBack();
				clickTime--;
			}else{
			   WebViewActivity.this.finish();
			}
			break;
		case R.id.webview_try_again:
			// Lets the reload pass the isClick "1" check in onPageStarted.
			isLoad=true;
			webview_webview.reload();
			break;
		default:
			break;
		}
	}
	/**
	 * Receives TIMEOUT_ERROR from the timeout started in onPageStarted and shows the retry layout.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UntilComment.TIMEOUT_ERROR:
				showNotWifi();				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the WebView behind the retry layout, hides the progress bar and clears the shared
	 * timeout flag.
	 */
	private void showNotWifi() {	
		if(webview_no_wifi.getVisibility()!=View.VISIBLE){
		    webview_no_wifi.setVisibility(View.VISIBLE);
		}
		if(webview_webview.getVisibility()==View.VISIBLE){
			webview_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime=false;
	}
	/**
	 * Reverses the layout swap of showNotWifi, leaving the progress bar and timeout flag
	 * untouched.
	 */
	private void closeWifiLayout() {
		if(webview_webview.getVisibility()!=View.VISIBLE){
			webview_webview.setVisibility(View.VISIBLE);
		}
		if(webview_no_wifi.getVisibility()==View.VISIBLE){
			webview_no_wifi.setVisibility(View.GONE);
		}
	}
	private void gotoDetailItent(String url, String title){
		Intent inten = new Intent();
		inten.setClass(this, ProductDetaiActivity.class);
		inten.putExtra("TITLE", title);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		this.startActivity(inten);
	}
	/**
	 * Both overrides only call the base class, so progress and page titles are ignored and the
	 * header keeps the TITLE extra.
	 */
	class chromeClient extends WebChromeClient{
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
