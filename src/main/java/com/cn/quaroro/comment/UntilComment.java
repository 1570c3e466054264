package com.cn.quaroro.comment;

import android.os.Handler;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * @explain : 通用常量集合类
 */
public class UntilComment {
	/**最外层请求网络URL*/
	public static final String BASET_URL="http://www.shopsite.example/";
	/**钱包网络请求URL  */
	public static final String BASE_WALLET_URL="http://203.0.113.10/";
	
	/**网络请求返回结果*/
	public static final int HTTP_SUCESS = 1;
	/**失败*/
	public static final  int HTTP_FAIL = -1;
	/**微信登录的resp*/
	public static BaseResp resp = null;
	/**超时信号*/
	public static final  int TIMEOUT_ERROR = -1;
	/**是否继续开启超时线程（true=继续）*/
	public static boolean isRunninOuttime = true;
	/** Counts the timers started, so that an earlier one stops once a newer one has started. */
	private static volatile int outTimeRuns = 0;
	//微信登录成功后得到的openID,用户名,头像地址
	public static String wx_openID = null,wx_name = null,wx_img_url = null,wx_unionid = null;
	/***是否登录**/
	public static boolean isLogin=false;
	//登录后的userid
	/**钱包用户ID**/
	public static String user_id = null;
	/**钱包登陆密钥**/
	public static String app_key = "";
	/**保存钱包用户名**/
	public static String user_name = "";
	/**
	 * @exlpain : 开启倒计时current_time,定义是1秒执行一次
	 * @param mhandler 接收超时信号的handler
	 */
	public static void startThreadOutTime(final Handler mhandler){
		// This flag is static and shared, so any caller that sets it false (a page finishing, the
		// error view) stops this timer too.
		isRunninOuttime = true;//开启线程
		final int run = ++outTimeRuns;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long current_time= System.currentTimeMillis();
 				while (isRunninOuttime && run == outTimeRuns) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
 					// The check runs once per second, so the signal is sent 5 to about 6 seconds
 					// after start. The flag and the count are re-read so that a stop, or a newer
 					// timer, made during the sleep suppresses it.
 					if(System.currentTimeMillis()-current_time>5000 && isRunninOuttime && run == outTimeRuns){//当计时时间大于5秒时
 						mhandler.sendEmptyMessage(TIMEOUT_ERROR);//发送超时信号
 						isRunninOuttime = false;//停止当前计时线程
					}
				}
			}
		});
		thread.start();
	}
}
