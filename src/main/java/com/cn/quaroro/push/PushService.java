/*
 * Starts and stops the push service through the push library's PushManager, passing the given
 * context and, when starting, an API key.
 */
package com.cn.quaroro.push;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

public class PushService {

	/*开启Push服务*/
	public static void starService(Context context) {

		PushManager.startWork(context,
				0,
				"YOUR_BAIDU_PUSH_API_KEY");
	}
	/*注销Push服务*/
	public static void stopService(Context context) {
		PushManager.stopWork(context);
	}

}
