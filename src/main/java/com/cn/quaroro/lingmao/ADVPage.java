/*
 * Shows the launch screen and uses the stored "install" value to choose between a three-page swipe
 * guide and a single advert page. Worker threads fetch the advert image list and time the page
 * turns, but they reach the views only through mhandle, which runs on the main thread. The
 * single-page path turns pages automatically and opens MainActivity on its first turn; the guide
 * path opens it after the last page or when the welcome button is pressed.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.cn.quaroro.datasave.Sharepreferen;
import com.cn.quaroro.network.CheckNetword;
import com.cn.quaroro.network.HttpDownLoadPic;
import com.cn.quaroro.network.MyHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADVPage extends Activity implements View.OnClickListener{
	private ViewPager viewPager;
	private ArrayList<View> pageview;  //存放引导页面的数组容器
	private ImageView point01,point02,point03;
	/**
	 * Furthest page reached. pointSelect sets it to 3 on the third page, one past the last index,
	 * so the next selection leaves the guide.
	 */
	private int select=0;
	/**
	 * Cleared by startInten, so MainActivity opens only once; clearing it also ends the auto-turn
	 * loop.
	 */
	private boolean canIntent=true;
	private final int AUTOTURN_PAGE=2;
	private final int SHOW_DEFAUL_IMG=3;
	/**
	 * Time of the last auto turn or touch; a turn fires only after more than 2 seconds with
	 * neither.
	 */
	private long currentTime=0;
	private HttpDownLoadPic http_downLoadPic;
	private View adv_img;
	private Button adv_wellcom;
	private ArrayList<String> list_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initData();
	}

	protected void showDefaultImg() {
		adv_img.setBackgroundResource(R.drawable.page_one);
	}
	/**
	 * With an empty list, no download and no timeout check is started.
	 */
	private void downLoadPic() {
		if (http_downLoadPic == null) {
			http_downLoadPic = new HttpDownLoadPic(this);
		}
		if(list_url.size()>0){
			http_downLoadPic.downLoadImage(list_url.get(0), adv_img, null);	
			checkDownLoad();
		}

	}
	/**
	 * Gives the download 2 seconds; if it has not finished, it is stopped and the bundled image is
	 * shown instead.
	 */
	private void checkDownLoad() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					if(!http_downLoadPic.isIshasDownLoad()){
						// 停止加载图片
						http_downLoadPic.stopDownLoadImg();
						// 发信息
						mhandle.sendEmptyMessage(SHOW_DEFAUL_IMG);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adv_page);
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		adv_wellcom=(Button) findViewById(R.id.adv_wellcom);
		adv_wellcom.setOnClickListener(this);
		list_url=new ArrayList<String>();
	}

	/**
	 * Without a network, the bundled image is set at once. Otherwise a worker thread posts m=type
	 * and answers through mhandle: 1 when the status is 1 or more, and -1 for an empty reply, a
	 * missing or lower status, or malformed JSON.
	 */
	private void getHttpData(final String type) {
		if(!checkNetwork()){
			adv_img.setBackgroundResource(R.drawable.page_one);
		}else{
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						List<NameValuePair> pairs=new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("m", type));
						MyHttpRequest request = new MyHttpRequest();
						String result = request.httpRequestes(adv_url, pairs);
						if (result.isEmpty()) {
							mhandle.sendEmptyMessage(-1);
						} else {
							JSONObject object = new JSONObject(result);
							String status = object.optString("status");
							if (status == null || status.isEmpty()) {
								mhandle.sendEmptyMessage(-1);
							} else {
								int r_status = Integer.parseInt(status);
								if (r_status >= 1) {
									// This local adv_url is a path taken from the reply and hides
									// the request field; e.g. "ad" with ad_code "1.jpg" gives the
									// site root plus "ad/1.jpg".
									String adv_url=object.optString("adv_url");
									String contentStr=object.optString("content");
									// optString returns the array's text, so it is parsed again
									// here.
									JSONArray contentArray=new JSONArray(contentStr);
									for(int i=0;i<contentArray.length();i++){
										JSONObject contentObject=contentArray.optJSONObject(i);
										String ad_code=contentObject.optString("ad_code");
										list_url.add("http://www.shopsite.example/"+adv_url+"/"+ad_code);
									}
									mhandle.sendEmptyMessage(1);
								} else {
									mhandle.sendEmptyMessage(-1);
								}
							}
						}
						
					} catch (JSONException e) {
						mhandle.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}


	/**
	 * pageview is null only after onDestroy. On the single page, select goes from 0 to 1, which
	 * equals the size, so the first turn opens MainActivity.
	 */
	protected void autoSelectPage() {
		if(pageview==null){
			canIntent=false;
		}else{
			select++;
			if(select<pageview.size()){
				viewPager.setCurrentItem(select);
			}else{
				startInten();
			}	
		}
	}

	private boolean checkNetwork() {
		return new CheckNetword(this).netWorkState(false);
	}
	private void initData() {
		// "0" selects the three-page guide and is then replaced by "1"; any other value takes the
		// single page with hidden dots and auto turning.
		String firstInstall=Sharepreferen.getData(this, "install");
		Log.d("firstInstall", firstInstall);
		point01=(ImageView) findViewById(R.id.poin01);
		point02=(ImageView) findViewById(R.id.poin02);
		point03=(ImageView) findViewById(R.id.poin03);
		LayoutInflater inflater = getLayoutInflater();
		View view1=inflater.inflate(R.layout.item01, null);
		adv_img=view1.findViewById(R.id.img);
		pageview=new ArrayList<View>();
		pageview.add(view1);
		if(!firstInstall.equals("0")){
			closePoint();
			autoTurnToViewPage();
			getHttpData("get_install_img");
		}else{
			getHttpData("get_install_img");
			adv_img.setBackgroundResource(R.drawable.page_one);
			Sharepreferen.saveData(this, "install", "1");
			View view2 = inflater.inflate(R.layout.item02, null);
			View view3 = inflater.inflate(R.layout.item03, null);
			pageview.add(view2);
			pageview.add(view3);
		}

		// ViewPager的PagerAdapter，重写几个必要的方法
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageview.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			/**
			 * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。
			 * 这是为了确保在finishUpdate(viewGroup)返回时视图能够被移除
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));
			}

			/**
			 * 页面滑动到一定位置时，ViewPager调用此方法添加对应位置的页面
			 */
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		// 将PagerAdapter和ViewPager绑定，这样就可以作用了
		viewPager.setAdapter(mPagerAdapter);
		// ViewPager的滑动事件监听。这个事件回调方法的作用就是显示了ViewPager当前在第几页。
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			/*
			 * This method will be invoked when a new page becomes selected.
			 * Animation is not necessarily complete.
			 * 
			 * @param position Position index of the new selected page.
			 */
			@Override
			public void onPageSelected(int position) {
				// Once pointSelect has set select to 3, any further selection opens MainActivity.
				if(select>=pageview.size()){
					startInten();
				}else{
					// 不允许回退到已看过的页面
					if(position<select){
						viewPager.setCurrentItem(select);
					}
					if(position>select){
						select=position;
					}
					// 改变底部的点的状态
					pointSelect(position);
				}
			}

			/*
			 * This method will be invoked when the current page is scrolled,
			 * either as part of a programmatically initiated smooth scroll or a
			 * user initiated touch scroll.
			 * 
			 * @param position Position index of the first page currently
			 * being displayed. Page position+1 will be visible if
			 * positionOffset is nonzero.
			 * 
			 * @param positionOffset Value from [0, 1) indicating the
			 * offset from the page at position.
			 * 
			 * @param positionOffsetPixels Value in pixels indicating the
			 * offset from position.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.i("Tag", "position=" + position + ",positionOffset=" + positionOffset + ",positionOffsetPixels=" + positionOffsetPixels);
			}

			/*
			 * Called when the scroll state changes. Useful for discovering when
			 * the user begins dragging, when the pager is automatically settling
			 * to the current page, or when it is fully stopped/idle.
			 * 
			 * @param state The new scroll state. @see
			 * ViewPager.SCROLL_STATE_IDLE @see
			 * ViewPager.SCROLL_STATE_DRAGGING @see
			 * ViewPager.SCROLL_STATE_SETTLING
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("Tag", "state=" + state);

			}
		});
		// 触摸时重置自动翻页计时，并拦截向右滑动（回退）
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Touch-down x. A move or lift to its right, which is a backward swipe, is consumed
			// before the pager sees it. Every move or lift also resets the auto-turn timer.
			float x = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					x = event.getX();
				}
				if(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_UP){
					currentTime=System.currentTimeMillis();
					if (x < event.getX()) {
						return true;
					}
					if (x > event.getX()) {
						return false;
					}
				}
				return false;
			}
		});
	}
	private void closePoint(){
		point01.setVisibility(View.INVISIBLE);
		point02.setVisibility(View.INVISIBLE);
		point03.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created on the main thread with the activity, so messages from worker threads change views
	 * here: 1 starts the download, -1 and SHOW_DEFAUL_IMG show the bundled image, and
	 * AUTOTURN_PAGE turns a page.
	 */
	private Handler mhandle=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downLoadPic();
				break;
			case -1:
			case SHOW_DEFAUL_IMG:
				showDefaultImg();
				break;
			case AUTOTURN_PAGE:
				autoSelectPage();
				break;
			}
		}
	};
	private String adv_url="http://www.shopsite.example/mobile/app_index.php";
	/**
	 * Page 1 grays the first dot and makes the second yellow unless select is past 1. Page 2 shows
	 * the welcome button and moves the yellow mark to the third dot.
	 */
	protected void pointSelect(int position) { 
		switch (position) {
		case 0:
			break;
		case 1:
			point01.setImageResource(R.drawable.poin_gray_icon);
			if(select>1){
				point02.setImageResource(R.drawable.poin_gray_icon);
			}
			if(select<=1){
				point02.setImageResource(R.drawable.poin_yellow_icon);					
			}
			break;
		case 2:
			adv_wellcom.setVisibility(View.VISIBLE);
			point02.setImageResource(R.drawable.poin_gray_icon);
			point03.setImageResource(R.drawable.poin_yellow_icon);
			select=3;
			break;
		}
	}

	private void startInten(){
		if(canIntent){
			canIntent=false;
			Intent advIntent=new Intent();
			advIntent.setClass(this, MainActivity.class);
			startActivity(advIntent);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("onDestroy()_adv", "adv_onDestroy()");
		// With pageview null, a late auto-turn tick clears canIntent instead of paging, which also
		// ends the timer loop.
		pageview=null;
		point01=null;
		point02=null;
		point03=null;
	}
	/**
	 * Wakes each second and posts a turn once more than 2 seconds have passed since currentTime,
	 * then restarts the count; e.g. a touch at 1500 ms delays the turn until a check after 3500
	 * ms.
	 */
	private void autoTurnToViewPage(){
		currentTime= System.currentTimeMillis();
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				while(canIntent){
					try {
						Thread.sleep(1000);
						if(System.currentTimeMillis()-currentTime>2000){//当计时时间大于2秒时
							mhandle.sendEmptyMessage(AUTOTURN_PAGE);//发送自动翻页信号
							currentTime = System.currentTimeMillis();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adv_wellcom:
			startInten();
			break;
		}
	}
}
