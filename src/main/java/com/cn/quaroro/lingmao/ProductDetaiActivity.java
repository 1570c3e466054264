/*
 * Shows one web page in a WebView, using the title, URL and isClick flag passed in the starting
 * Intent. Each accepted page start arms a timeout through UntilComment.startThreadOutTime with
 * mhandler and shows the progress bar. A network error or a TIMEOUT_ERROR message replaces the
 * WebView with a retry layout. URLs containing flow.php are handed to ShoppingBuses, and the two
 * shop home URLs close this screen. clickTime counts finished page loads so that the back button
 * walks WebView history before it finishes the activity.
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

public class ProductDetaiActivity extends Activity implements View.OnClickListener{
	
	private TextView product_title;
	private RelativeLayout product_back_ly;
	private Button product_back;
	private WebView product_webview;
	private String titles;
	private String urls="";
	/**
	 * When this is "1", every page start after the first accepted one is stopped, so the view
	 * stays on its first page. onPageStarted calls equals on it, so the caller must supply the
	 * extra.
	 */
	private String isClick="0";
	/**
	 * Set false by the first accepted page start. Try again sets it back to true so a reload is
	 * not stopped when isClick is "1".
	 */
	private boolean isLoad=true;
	private ProgressBar progressbar;
	private LinearLayout product_no_wifi;
	private Button product_try_again;
	/**
	 * Set by a back press so that the next onPageFinished does not count the page it returns to.
	 */
	private boolean isGoBack=false;
	/**
	 * Example: page A finishes (1), then page B finishes (2). Back gives 2>1, so it drops to 1 and
	 * goes back without counting A again. A second back sees 1 and finishes the activity.
	 */
	private int  clickTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		initLayout();
		initLisenning();
		initData();
	}
	
	/**
	 * This handler is passed to UntilComment.startThreadOutTime. A TIMEOUT_ERROR message swaps the
	 * web view for the no-network layout.
	 */
	private  Handler mhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UntilComment.TIMEOUT_ERROR:
				showNotWifi();
				break;
			}
		}
		
	};
	
	private void initLayout() {
		product_title=(TextView) findViewById(R.id.product_title);
		product_back_ly=(RelativeLayout) findViewById(R.id.product_back_ly);
		product_back=(Button) findViewById(R.id.product_back);
		product_webview=(WebView) findViewById(R.id.product_webview);
		progressbar=(ProgressBar) findViewById(R.id.product_progressbar);
		product_no_wifi=(LinearLayout) findViewById(R.id.product_no_wifi);
		product_try_again=(Button) findViewById(R.id.product_try_again);
	}

	private void initLisenning() {
		product_back.setOnClickListener(this);
		product_back_ly.setOnClickListener(this);
		product_try_again.setOnClickListener(this);
	}

	private void initData() {
		clickTime=0;
		Intent it=getIntent();
		titles=it.getStringExtra("TITLE");
		urls=it.getStringExtra("URL");
		isClick=it.getStringExtra("isClick");
		product_title.setText(titles);
		product_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = product_webview.getSettings();
		// 获取设置
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		product_webview.loadUrl(urls);
		product_webview.setWebViewClient(new WebViewClient() {
			// Counts resources loaded since the last accepted page start. It is reset to 0 in
			// onPageStarted.
			int loadnumble=0;
			boolean isNoWifi=false;
			String temp_url="";
				
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (isClick.equals("1")&&!isLoad) {
					product_webview.stopLoading();
				}else if(url.contains("flow.php")){
					product_webview.stopLoading();
					gotoNewItent(url,"购物车");
				}else if (!url.equals("http://www.shop.example/mobile/")&&!url.equals("http://www.shop.example/mobile/index.php")) {
					isLoad=false;
					isNoWifi=false;
					temp_url=url;
					loadnumble=0;
					UntilComment.startThreadOutTime(mhandler);
					if(progressbar.getVisibility()!=View.VISIBLE){
						progressbar.setVisibility(View.VISIBLE);
					}
					Log.d("onPageStarted_product", "url="+url);
				}else{
					// 回到首页时关闭当前页面
					product_webview.stopLoading();
					finish();
				}
			}
			
			public void onPageFinished(WebView view, String url) {
				Log.d("onPageFinished_product", "url="+url);
				closeProgressBar();
				UntilComment.isRunninOuttime=false;
				// Skipped only when the error was raised for this same URL, so the retry layout
				// stays up over the failed page.
				if (isNoWifi==false||!temp_url.equals(url)) {
					closeWifiLayout();
					if (isGoBack==false) {
						clickTime++;
					}
					isGoBack=false;
					Log.d("clickTime", "clickTime="+clickTime);
				}
			}
			
		    @Override  
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  
//		    	 只有网络错误之后才会调用这个方法  
		    { 
		    	Log.d("onReceivedError_product", "url="+failingUrl);
		    	isNoWifi=true;
		    	showNotWifi();
		        super.onReceivedError(view, errorCode, description, failingUrl);  
		    }  
		    public void onLoadResource(WebView view, String url) {   
//		    	判断加载页面是否超时
		    	if (loadnumble==3) {
		    		UntilComment.isRunninOuttime=false;
				}else if(loadnumble==7){
					closeProgressBar();
				}
		    	loadnumble++;
		        super.onLoadResource(view, url);   
		    }  
		});
	}
	
	/**
	 * Opens ShoppingBuses with isClick "0" and keeps this activity on the back stack.
	 */
	private void gotoNewItent(String url,String title) {
		Intent inten=new Intent();
		inten.setClass(ProductDetaiActivity.this, ShoppingBuses.class);
		inten.putExtra("TITLE", title);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		startActivity(inten);
	}
	
	protected void closeProgressBar() {
		if (progressbar.getVisibility()==View.VISIBLE) {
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
		case R.id.product_back:
		case R.id.product_back_ly:
			if (clickTime>1) {
				Log.d("clickTime", "clickTime="+clickTime);
				clickTime--;
				isGoBack=true;
				product_webview.goBack();
			}else{
				finish();
			}
			break;
		case R.id.product_try_again:
			// Lets the reloaded page pass the isClick check in onPageStarted.
			isLoad=true;
			product_webview.reload();
			break;

		default:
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
	 * Clears UntilComment.isRunninOuttime just as onPageFinished does, so the error layout and the
	 * finished state leave the flag the same way.
	 */
	private void showNotWifi(){
		if(product_no_wifi.getVisibility()!=View.VISIBLE){
			product_no_wifi.setVisibility(View.VISIBLE);
		}
		if(product_webview.getVisibility()==View.VISIBLE){
			product_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime=false;
	}
	
	
	private void closeWifiLayout(){
		if(product_webview.getVisibility()!=View.VISIBLE){
			product_webview.setVisibility(View.VISIBLE);
		}
		if(product_no_wifi.getVisibility()==View.VISIBLE){
			product_no_wifi.setVisibility(View.GONE);
		}
	}
	
	
}
