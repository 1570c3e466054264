/*
 * Hosts the shop's mobile home page in a WebView and turns taps on its links into separate
 * activities. It also manages a left slide-out menu, a no-network layout and a double-back exit.
 * onCreate creates the dialog and binds views and listeners, then getSharepreferen copies the
 * saved login into the shared UntilComment fields and builds the home URL that loadHtml opens. The
 * WebViewClient checks each page start: an http link other than the home URL, when no search
 * result is showing, goes to clickWebviewItem, which opens an activity and stops the load. A
 * Handler on the main thread receives the load-timeout signal and the avatar downloaded by
 * getWXImg, and onResume reloads the home page once after a login.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.network.CheckNetword;
import com.cn.quaroro.network.HttpDownLoadPic;
import com.cn.quaroro.network.KeyBase64;
import com.cn.quaroro.push.PushService;
import com.cn.quaroro.untilview.leftScrollView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Also acts as the click listener for every toolbar and menu view, and onClick dispatches on the
 * view id.
 */
public class MainActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes for handle: -1 shows the no-network layout, 21 puts the downloaded avatar and
	 * the user name in the menu header, and 1 is accepted and ignored.
	 */
	private final int TIMEOUT_ERROR =-1;
	private final int UEL_SEUSESS =1;
	private final int WX_GET_HEAD_SEUSESS = 21;
	/**根URL*/
	private String Base_URL = "http://www.mallhost.example/mobile/";
	/**左侧滑菜单栏*/
	private leftScrollView main_slideMenu;
	private ImageView main_menu,main_help;
	private TextView main_search_tv,left_menu_name;
	private WebView main_webview;
	private LinearLayout main_no_wifi;
	private Button main_try_again;
	private ProgressDialog progress;
	/**首页URI*/
	private String urls;
	/**检测网络类*/
	private CheckNetword net;
	/**记录是否已经登陆*/
	private boolean hasLogin = false;
	/**左侧滑菜单是否显示*/
	private boolean isSlidout = false;
	/**判断点击menu按钮后，是首页还是搜索页面*/
	private boolean isSeachResult = false;

	/**
	 * Avatar image in the menu header; getWXImg resets it to the default drawable whenever no one
	 * is logged in.
	 */
	private ImageView left_menu_tou;
	/**微信获取到的头像*/
	private Bitmap wx_touxiang_bmp = null;
	/**
	 * Used as the request code for search and wallet, and also as the result code that
	 * onActivityResult acts on.
	 */
	private int RESULT_CODE_GOSHOPPING = 1;
	/**退出时间*/
    private long exitTime = 0;
    /**
     * Thin bar shown while a page loads and hidden on finish, on error, on the no-network layout
     * or after the eighth resource.
     */
    private ProgressBar main_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		progress();
		initData();
	}

	/**
	 * 初始化 布局
	 */
	private void initData() {
		// Cleared first so that a stale login does not survive; getSharepreferen sets it back to
		// true only when a usable user_id is stored.
		UntilComment.isLogin = false;
		// Views must be looked up before listeners are attached to them, and getSharepreferen must
		// run before loadHtml below because it builds urls.
		initLayout();
		initLisenning();
		initLeftLayout();
		getSharepreferen();
		
		isSeachResult = false;
		main_webview.setWebChromeClient(new chromeClient());
		WebSettings webSettings = main_webview.getSettings();   
       	webSettings.setJavaScriptEnabled(true);//支持javascript
       	webSettings.setAllowFileAccess(true);
       	// If the network check fails, the no-network layout appears instead of the page.
       	loadHtml(urls);
		main_webview.setWebViewClient(new WebViewClient(){
			
			// Per-client state that each page start resets: loadnumble counts resources, isNoWifi
			// records an error and temp_url holds the URL last started.
			int loadnumble = 0;
			boolean isNoWifi = false;
			String temp_url = "";
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isNoWifi = false;
				temp_url = url;
				loadnumble = 0;
				// Arms the load timeout with handle; its TIMEOUT_ERROR case switches to the
				// no-network layout.
				UntilComment.startThreadOutTime(handle);
		    	Log.d("onPageStarted","url="+url+", urls= "+ urls);
		    	if(!url.equalsIgnoreCase(urls)&&url.startsWith("http://")&&!isSeachResult){
		    		clickWebviewItem(url);
		    	}else{
		    		showProgressBar();
		    	}
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
    			String CookieStr = cookieManager.getCookie(url);
    			Log.d("onPageFinished","hasCookie="+(CookieStr != null));
				UntilComment.isRunninOuttime = false;
				closeProgressBar();
				// The first clause is contained in the second, so the no-network layout stays
				// whenever an error arrived since the last page start; otherwise the WebView is
				// shown again.
				if((isNoWifi && temp_url.equals(url))||isNoWifi){				
				}else{
					closeWifiLayout();
				}
			}
			
			// Sets isNoWifi so that the following onPageFinished leaves the no-network layout up.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("onReceivedError","failingUrl="+failingUrl);
		    	isNoWifi = true;
		    	showNotWifi();
		    }
			
			public void onLoadResource(WebView view, String url) {
				Log.d("onLoadResource","url="+url);
				// Counts resources per page. At the fourth resource (count 3) the timeout flag is
				// cleared, and at the eighth (count 7) the progress bar is hidden even if the page
				// has not finished.
				if(loadnumble == 3){
					UntilComment.isRunninOuttime = false;
				}else if(loadnumble == 7){
					closeProgressBar();
				}
				loadnumble ++;
				super.onLoadResource(view, url);
			}   
			
		});
		// Returning true consumes the touch, so the page ignores gestures while the menu is out.
		// The state is read on ACTION_DOWN and reused for the rest of that gesture.
		main_webview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isSlidout =	main_slideMenu.getisSlideOut();
				}
				Log.d("TAG", "isSlidout="+isSlidout);
				return isSlidout;
			}
		});
	}
	
	class chromeClient extends  WebChromeClient{   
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
	 * Checks run in order and the first match wins, so a URL containing user.php?act=order_list
	 * still goes to login(). indexOf(...) > 0 needs the name after the first character, which
	 * every full URL has. The home index URL returns early and keeps loading in place; every other
	 * URL, matched or not, has its load stopped, so an unmatched link does nothing.
	 */
	protected void clickWebviewItem(String url) {
		if(url.indexOf("user.php")>0){
			login();
		}else if(url.equals("http://www.mallhost.example/mobile/index.php")){
			return;
		}else if(url.indexOf("lingqianbao.php")>0){
			wallet();
		}else if(url.indexOf("spread.php")>0){//分销中心
			fenXiaoZhongXin();
		}else if(url.indexOf("ectouch.php")>0){//客服中心
			callUs();
		}else if(url.indexOf("cat_all.php")>0){//全部分类
			fenlei();
		}else if(url.indexOf("flow.php")>0){//购物车
			gouWuche();
		}else if(url.contains("http://www.mallhost.example/mobile/goods.php?id=")){//商品详情
			ProduceDetail(url);
		}
		main_webview.stopLoading();
	}
	/**
	 * 商品详情
	 * @param url
	 */
	private void ProduceDetail(String url) {
		try {
			// If encoding throws, the exception is only printed and no screen opens; the other URL
			// builders below behave the same way.
			String tem_url = url+"&key="+UntilComment.app_key+
					"&user_id="+KeyBase64.encoded(UntilComment.user_id);
		    gotoDetailItent(tem_url,"商品详情");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	//购物车
	private void gouWuche() {
		try {
		    // Each screen URL is Base_URL plus a page name, then ? (or & after existing
		    // parameters), then key and the encoded user_id.
		    String tem_url = Base_URL+"flow.php?";
		    tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
		    gotoShop(tem_url, "购物车");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳至购物车界面
	 * @param url
	 * @param titls
	 */
	private void gotoShop(String url,String titls){
		Intent inten = new Intent();
		inten.setClass(MainActivity.this, ShoppingBuses.class);
		inten.putExtra("TITLE", titls);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		startActivity(inten);
	}
	// 全部分类
	private void fenlei(){
		try {
		    String tem_url = Base_URL+"cat_all.php?";
		    tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
		    gotowebNewItent(tem_url, "分类");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	//客服中心
	private void callUs() {
		try {
		    String tem_url = Base_URL+"ectouch.php?act=contact&";
		    tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
		    gotowebNewItent(tem_url, "客服中心");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	// 分销中心
	private void fenXiaoZhongXin(){
		// Logged-out users are sent to LoginActivity instead of the page.
		if(!UntilComment.isLogin ){
			Intent my = new Intent();
			my.setClass(MainActivity.this, LoginActivity.class);
			startActivity(my);
		}else{
			try {
			    String tem_url = Base_URL+"spread.php?";
			    tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
			    gotowebNewItent(tem_url, "分销中心");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取保存在本地的用户数据
	 */
	private void getSharepreferen(){
		// Default home URL with key=0 for a logged-out user; it is replaced below when a stored
		// user is found.
		urls = Base_URL + "index.php?key=0";
		// The stored set_new value must parse as an int, and only 0 starts the push service.
		int openNew = Integer.parseInt(Sharepreferen.getData(MainActivity.this, "set_new"));
		if(openNew==0){
			PushService.starService(MainActivity.this);
		}
		UntilComment.user_id = Sharepreferen.getData(MainActivity.this, "user_id");
		// A stored user_id counts as logged in unless it is null, "0", "null" or empty.
		if(UntilComment.user_id!=null&&!UntilComment.user_id.equals("0")
				&&!UntilComment.user_id.equals("null")&&!UntilComment.user_id.equals("")){
			UntilComment.user_name = Sharepreferen.getData(MainActivity.this, "phone");
			// With no usable phone stored, the header name and avatar URL come from the wx_name
			// and wx_img entries, which getWXImg later uses.
			if(UntilComment.user_name==null||UntilComment.user_name.equals("0")||UntilComment.user_name.equals("null")){
				UntilComment.user_name =Sharepreferen.getData(MainActivity.this, "wx_name");
				UntilComment.wx_img_url =Sharepreferen.getData(MainActivity.this, "wx_img");
			}
			UntilComment.isLogin = true;
			UntilComment.app_key = Sharepreferen.getData(MainActivity.this, "app_key");
			try {
				// If encoding throws, urls keeps the key=0 address even though isLogin is already
				// true.
				urls = Base_URL + "index.php?key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reached from onReceivedError, the TIMEOUT_ERROR message and a failed network check in
	 * loadHtml. It hides the WebView and the bar and clears the timeout flag.
	 */
	protected void showNotWifi() {
		if(main_no_wifi.getVisibility()!=View.VISIBLE){
			main_no_wifi.setVisibility(View.VISIBLE);
		}
		if(main_webview.getVisibility()==View.VISIBLE){
			main_webview.setVisibility(View.GONE);
		}
		closeProgressBar();
		UntilComment.isRunninOuttime = false;
	}

	private void gotowebNewItent(String  url,String titls){
		Intent inten = new Intent();
		inten.setClass(MainActivity.this, WebViewActivity.class);
		inten.putExtra("TITLE", titls);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		startActivity(inten);
	}
	
	private void gotoDetailItent(String  url,String titls){
		Intent inten = new Intent();
		inten.setClass(MainActivity.this, ProductDetaiActivity.class);
		inten.putExtra("TITLE", titls);
		inten.putExtra("isClick", "0");
		inten.putExtra("URL", url);
		startActivity(inten);
	}
	/**
	 * 实例化左侧滑菜单布局
	 */
	private void initLeftLayout() {
		// Each menu row and its label both get the listener, and onClick treats the two ids as the
		// same action.
		left_menu_tou = (ImageView)findViewById(R.id.left_menu_tou);
		left_menu_name = (TextView)findViewById(R.id.left_menu_name);
		LinearLayout left_menu_my_ly = (LinearLayout)findViewById(R.id.left_menu_my_ly);
		LinearLayout left_menu_park_money_ly = (LinearLayout)findViewById(R.id.left_menu_park_money_ly);
		LinearLayout left_menu_order_ly = (LinearLayout)findViewById(R.id.left_menu_order_ly);
		LinearLayout left_menu_set_ly = (LinearLayout)findViewById(R.id.left_menu_set_ly);
		LinearLayout left_menu_help_ly = (LinearLayout)findViewById(R.id.left_menu_help_ly);
		TextView left_menu_my = (TextView)findViewById(R.id.left_menu_my);
		TextView left_menu_park_money = (TextView)findViewById(R.id.left_menu_park_money);
		TextView left_menu_order = (TextView)findViewById(R.id.left_menu_order);
		TextView left_menu_set = (TextView)findViewById(R.id.left_menu_set);
		TextView left_menu_help = (TextView)findViewById(R.id.left_menu_help);
		left_menu_tou.setOnClickListener(this);
		left_menu_my_ly.setOnClickListener(this);
		left_menu_park_money_ly.setOnClickListener(this);
		left_menu_order_ly.setOnClickListener(this);
		left_menu_set_ly.setOnClickListener(this);
		left_menu_help_ly.setOnClickListener(this);
		left_menu_my.setOnClickListener(this);
		left_menu_park_money.setOnClickListener(this);
		left_menu_order.setOnClickListener(this);
		left_menu_set.setOnClickListener(this);
		left_menu_help.setOnClickListener(this);
	}

	
	
	/**
	 * 监听
	 */
	private void initLisenning() {
		main_menu.setOnClickListener(this);
		main_search_tv.setOnClickListener(this);
		main_help.setOnClickListener(this);
		main_try_again.setOnClickListener(this);
	}

	private void initLayout() {
		main_slideMenu = (leftScrollView)findViewById(R.id.main_slideMenu);
		main_menu = (ImageView)findViewById(R.id.main_menu);
		main_search_tv = (TextView)findViewById(R.id.main_search_tv);
		main_help = (ImageView)findViewById(R.id.main_help);
		main_webview = (WebView)findViewById(R.id.main_webview);
		main_no_wifi = (LinearLayout)findViewById(R.id.main_no_wifi);
		main_try_again = (Button)findViewById(R.id.main_try_again);
		main_progressbar = (ProgressBar) findViewById(R.id.main_progressbar); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			slipToLeft();
			break;
			
		case R.id.main_search_tv:
			Intent searchItent = new Intent();
			searchItent.setClass(MainActivity.this, SearchActivity.class);
			// SearchActivity can return result "2" with a result_data URL, which onActivityResult
			// loads as a search result.
			startActivityForResult(searchItent, RESULT_CODE_GOSHOPPING);
			break;

		case R.id.main_help:
			help();
			break;
			
		case R.id.main_try_again:
			// Try-again reloads the home page only when the menu is closed.
			clickHome();
			break;
			
		case R.id.left_menu_tou:
			login();
			break;
			
		case R.id.left_menu_my_ly:
		case R.id.left_menu_my:
			login();
			break;
			
		case R.id.left_menu_park_money_ly:
		case R.id.left_menu_park_money:
			wallet();
			break;

		case R.id.left_menu_order_ly:
		case R.id.left_menu_order:
			myOrlder();
			break;
			
		case R.id.left_menu_set_ly:
		case R.id.left_menu_set:
			setTing();
			break;
			
		case R.id.left_menu_help_ly:
		case R.id.left_menu_help:
			help();
			break;
		default:
			break;
		}
	}
	//我的订单
	private void myOrlder() {
		// Logged-in users get the order list page; anyone else is sent to LoginActivity.
		if(UntilComment.isLogin){
			try {
		        String tem_url = Base_URL+"user.php?act=order_list&";
		        tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
		        gotowebNewItent(tem_url, "我的订单");
		    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		    }
			
		}else{
			Intent login = new Intent();
			login.setClass(MainActivity.this, LoginActivity.class);
			startActivity(login);
		}
	}
	/**
	 * 左滑菜单
	 */
	private void slipToLeft() {
		// Taps are ignored while offline. After the toggle, isSlidout is read again so that the
		// WebView's touch blocking matches the menu.
		if(checkNetword()){
			closeProgressBar();
			main_slideMenu.switchMenu();
			setonTouch();
		}
	}
	/**
	 * 设置界面
	 */
	private void setTing() {
		Intent itent = new Intent();
		itent.setClass(MainActivity.this, SettingActivity.class);
		startActivity(itent);
	}
	/**
	 * 记录左滑菜单是否显示
	 */
	private void setonTouch(){
		isSlidout =	main_slideMenu.getisSlideOut();
	}
	/**
	 * 帮助界面
	 */
	private void help() {
		Intent helpItent = new Intent();
        helpItent.setClass(MainActivity.this, MainHelpActivity.class);
        startActivity(helpItent);
	}
	/**
	 * Started for a result so that the wallet can return "1", which slides the menu back in.
	 */
	private void wallet() {
		if(!UntilComment.isLogin ){
			Intent my = new Intent();
			my.setClass(MainActivity.this, LoginActivity.class);
			startActivity(my);
		}else{
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, WalletActivity.class);
			startActivityForResult(intent, RESULT_CODE_GOSHOPPING);
		}
	}
	/**
	 * Logged-in users open the user-centre page, and anyone else opens LoginActivity.
	 */
	private void login() {
		if(UntilComment.isLogin ){
			try {
				String tem_url = Base_URL+"user.php?";
				tem_url = tem_url + "key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
				gotowebNewItent(tem_url, "用户中心");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			Intent my = new Intent();
			my.setClass(MainActivity.this, LoginActivity.class);
			startActivity(my);
		}
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so messages sent from the download thread update views safely.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIMEOUT_ERROR:
				showNotWifi();
				break;
				
			case WX_GET_HEAD_SEUSESS:
				Log.d("TAG", "download  wx touxiang 2");
				// A null bitmap leaves the current image but still sets the name.
				if(wx_touxiang_bmp!= null){
					left_menu_tou.setImageBitmap(wx_touxiang_bmp);
				}
				left_menu_name.setText(UntilComment.user_name);
				break;
				
			case UEL_SEUSESS:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 返回页面
	 */
	private void clickHome() {
		// The menu state is read fresh because it may have changed since the last touch.
		isSlidout =	main_slideMenu.getisSlideOut();
		if(!isSlidout){
			isSeachResult = false;
			// Creates a new dialog for each retry.
			progress();
			loadHtml(urls);
		}
	}
	/**
	 * 关闭无网络布局
	 */
	private void closeWifiLayout() {
		if(main_webview.getVisibility()!=View.VISIBLE){
			main_webview.setVisibility(View.VISIBLE);
		}
		if(main_no_wifi.getVisibility()==View.VISIBLE){
			main_no_wifi.setVisibility(View.GONE);
		}
	}

	
	private void progress() {
		progress = new ProgressDialog(this);
	}
	
	private void closeProgress(){
		if(progress!=null&&progress.isShowing()){
			progress.cancel();
		}
	}
	private void closeProgressBar(){
		if(main_progressbar.getVisibility()==View.VISIBLE){
			main_progressbar.setVisibility(View.INVISIBLE);
		}
	}
	private void showProgressBar(){
		if(main_progressbar.getVisibility()!=View.VISIBLE){
			main_progressbar.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		exitApp();
		return false;	
	}
	/**
	 * 退出程序
	 */
	private void exitApp(){
		closeProgress();
		// Back with the menu open only closes the menu.
		if(main_slideMenu.getisSlideOut() ){
			main_slideMenu.switchMenu();
		}else{
			// Presses at t=0 and t=1500 ms exit. Presses at t=0 and t=2500 ms only show the toast
			// again, because the window restarts from the later press.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
	            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	            exitTime = System.currentTimeMillis();
	        } else {
	        	finish();
	    		System.exit(0);
	        }
		}
	}
	
	/**
	 * 跳转至指定页面
	 * @param _url
	 */
	private void loadHtml(String _url) {
		// Shared by the startup load, try-again and search results, so all three fall back to the
		// no-network layout when offline.
		if(!checkNetword()){
			showNotWifi();
		}else{
			main_webview.loadUrl(_url);
			showProgressBar();
		}
	}
	/**
	 * 检测网络
	 * @return
	 */
	private boolean checkNetword() {
		// Created lazily on first use and then reused.
		if(net==null){
			net = new CheckNetword(MainActivity.this);
		}
		return net.netWorkState(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after returning from LoginActivity, so the header and home page
		// refresh then.
		getWXImg();
	}
	
	private void reLoadHtml(){
		// hasLogin limits this reload to once per activity instance. After a login it rebuilds
		// urls with the key and encoded user_id, so try-again later opens the logged-in page.
		if(UntilComment.isLogin&&!hasLogin){
			hasLogin = true;
			try {
				urls = Base_URL;
				urls = urls + "index.php?key="+UntilComment.app_key+"&user_id="+KeyBase64.encoded(UntilComment.user_id);
				main_webview.loadUrl(urls);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取微信头像信息
	 */
	private void getWXImg() {
		if(!UntilComment.isLogin){
			left_menu_tou.setImageResource(R.drawable.defualt_head_bg);
			left_menu_name.setText("");
		}else{
			left_menu_name.setText(UntilComment.user_name);
    		reLoadHtml();
			// The download runs only when openID, image URL and name are all set. It uses a
			// background thread, stores the bitmap in a field and then sends WX_GET_HEAD_SEUSESS
			// so that the header is updated on the main thread.
			if(UntilComment.wx_openID!=null&&UntilComment.wx_img_url!=null&&UntilComment.user_name!=null){
				new Thread(){
					public void run() {
						HttpDownLoadPic pic_download = new HttpDownLoadPic(MainActivity.this);
						try {
							wx_touxiang_bmp = pic_download.setImagesmall(new URL(UntilComment.wx_img_url),false);
							Message msg = new Message();
							msg.what = WX_GET_HEAD_SEUSESS;
							handle.sendMessage(msg);
							Log.d("TAG", "download  wx touxiang");
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
			        }
				}.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Child views are removed and loading is stopped before destroy, then the view references
		// are dropped ahead of super.onDestroy.
		main_webview.removeAllViews();
		main_webview.stopLoading();
		main_webview.destroy();
		main_webview = null;
		main_slideMenu = null;
		main_menu = null;
		main_help = null;
		main_search_tv = null;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled. Result "1" slides the menu in if it was out. Result "2"
		// loads result_data with isSeachResult set, so links in that page load in place until
		// try-again or a restart clears the flag.
		if(resultCode==RESULT_CODE_GOSHOPPING){
			Bundle bundle=data.getExtras();  
			if(bundle!=null){
				String strResult = bundle.getString("result");
				if(isSlidout&&strResult.equals("1")){
					closeProgressBar();
					main_slideMenu.slideInMenu();
					setonTouch();
				}else if(strResult.equals("2")){
					isSeachResult = true;
					String result_data = bundle.getString("result_data");
					loadHtml(result_data);
				}
				
			}
		}
	}
	
}
