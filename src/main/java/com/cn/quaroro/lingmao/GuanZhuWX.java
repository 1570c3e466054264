/*
 * Shows the page named by the TITLE and URL extras in an in-app WebView, with a back button and a
 * retry panel for failed loads. The WebViewClient sends cart links to ShoppingBuses and closes on
 * the shop's mobile home addresses. For any other page it starts the shared UntilComment timeout,
 * whose message to mhandler replaces the page with the no-network panel. clickTime counts pages
 * finished by moving forward, so onClick knows whether to go back in the WebView or finish.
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

public class GuanZhuWX extends Activity implements View.OnClickListener {
	private RelativeLayout guanzhu_back_ly;
	private Button guanzhu_back;
	private TextView guanzhu_title;
	private WebView guanzhu_webview;
	private String urls = "";
	/**
	 * With isClick "1", once isLoad is false, onPageStarted stops each new navigation, so only the
	 * first page and retries load.
	 */
	private String titles, isClick = "0";
	private ProgressBar progressbar;
	private boolean isLoad = true;
	private LinearLayout guanzhu_no_wifi;
	private Button guanzhu_try_again;
	/**
	 * Set before goBack so that the page finishing next does not raise clickTime.
	 */
	private boolean isGoBack=false;
	/** 记录已打开网页的层数，用于返回上一级 */
	private int clickTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guan_zhu_wx);
		initLayout();
		initLisenning();
		initData();
	}

	private void initLayout() {
		guanzhu_title = (TextView) findViewById(R.id.guanzhu_title);
		guanzhu_back_ly = (RelativeLayout) findViewById(R.id.guanzhu_back_ly);
		guanzhu_back = (Button) findViewById(R.id.guanzhu_back);
		guanzhu_webview = (WebView) findViewById(R.id.guanzhu_webview);
		progressbar = (ProgressBar) findViewById(R.id.guanzhu_progressbar);
		guanzhu_no_wifi=(LinearLayout) findViewById(R.id.guanzhu_no_wifi);
		guanzhu_try_again=(Button) findViewById(R.id.guanzhu_try_again);
	}

	private void initLisenning() {
		guanzhu_back.setOnClickListener(this);
		guanzhu_back_ly.setOnClickListener(this);
		guanzhu_try_again.setOnClickListener(this);
	}

	private void initData() {
		clickTime=0;
		Intent it=getIntent();
		titles=it.getStringExtra("TITLE");
		urls=it.getStringExtra("URL");
		isClick=it.getStringExtra("isClick");
		guanzhu_title.setText(titles);
		guanzhu_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = guanzhu_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,允许执行javascript脚本
		// 设置WebView属性,允许其访问文件数据
		webSettings.setAllowFileAccess(true);
		guanzhu_webview.loadUrl(urls);
		// 重写方法 使得链接在本webview中打开（不调用系统浏览器）
		guanzhu_webview.setWebViewClient(new WebViewClient() {
			private int loadnumble = 0;
			// Set by an error and cleared at each page start. While it is set, a finish of the
			// failed URL leaves the panel and clickTime unchanged.
			boolean isNoWifi=false;
			String temp_url="";
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isClick.equals("1") && isLoad == false) {
					guanzhu_webview.stopLoading();
				} else {// 判断是否是点击网址打开网页
					// Cart links are stopped here and reopened in ShoppingBuses with isClick "0";
					// this activity stays open.
					if (url.contains("flow.php")) {// 如果拦截到要加入购物车的连接，
						guanzhu_webview.stopLoading();// 停止加载
						gotoNewItent(url, "购物车");// 拦截链接，让购物车单独弹出
					} else if (url.equals("http://www.shopsite.example/mobile/")
							|| url.equals("http://www.shopsite.example/mobile/index.php")
							) {
						guanzhu_webview.stopLoading();// 停止加载
						finish();
					}else {
						isLoad = false;
						isNoWifi=false;
						temp_url=url;
						loadnumble=0;
						// Starting a new timer ends any earlier one. Unless a finish, an error or
						// the fourth resource load clears the flag first, the timeout arrives 5 to
						// about 6 seconds later.
						UntilComment.startThreadOutTime(mhandler);//开始计时
						if (progressbar.getVisibility() != View.VISIBLE) {
							progressbar.setVisibility(View.VISIBLE);
						}
						Log.d("onPageStarted_guanzhu", "url=" + url);
			        }
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_guanzhu", "url=" + url);
				closeProgressBar();
				UntilComment.isRunninOuttime=false;
				if(isNoWifi&&temp_url.equals(url)){
					
				}else{
					closeWifiLayout();
					// Pages reached by goBack are not counted. E.g. two forward loads give 2; back
					// drops it to 1, the finish after goBack keeps 1, and the next back finishes.
					if(!isGoBack){
						clickTime++;
					}
					isGoBack=false;
					Log.d("clickTime", "clickTime="+clickTime);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.d("onReceivedError_guanzhu", "url=" + failingUrl);
				isNoWifi=true;//网络未连接
				showNotWifi();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// 加载资源。loadnumble 为加载资源的次数，第3次时停止超时计时，第7次时关闭进度条
			@Override
			public void onLoadResource(WebView view, String url) {
				// Counted from page start: the fourth call (count 3) stops the timeout, and the
				// eighth (count 7) hides the progress bar.
				if (loadnumble == 3) {
					UntilComment.isRunninOuttime=false;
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
	
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guanzhu_back_ly:
		case R.id.guanzhu_back:
			if (clickTime > 1) {// 当点击次数大于1，也就是网页未到达顶层，让web返回上一级
				Log.d("clickTime","clickTime="+clickTime);
				clickTime--;
				isGoBack=true;
				guanzhu_webview.goBack();// 返回前一个页面
			} else {
				finish();
			}
			break;
		case R.id.guanzhu_try_again:
			// Setting isLoad lets the reload pass the isClick check in onPageStarted.
			isLoad = true;
			guanzhu_webview.reload();
			break;
		}
	}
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
	/**
	 * Shared by timeouts and load errors; clearing the flag also ends the running timer.
	 */
	private void showNotWifi(){
		if(guanzhu_no_wifi.getVisibility()!=View.VISIBLE){
			guanzhu_no_wifi.setVisibility(View.VISIBLE);
		}
		if(guanzhu_webview.getVisibility()==View.VISIBLE){
			guanzhu_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime=false;
	}
	private void closeWifiLayout(){
		if(guanzhu_webview.getVisibility()!=View.VISIBLE){
			guanzhu_webview.setVisibility(View.VISIBLE);
		}
		if(guanzhu_no_wifi.getVisibility()==View.VISIBLE){
			guanzhu_no_wifi.setVisibility(View.GONE);
		}
	}
}
