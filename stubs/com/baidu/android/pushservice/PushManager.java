/*
 * Stand-in for the push service's client (a service that cannot be had here). It only logs what
 * it is asked; no message is ever pushed.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork " + loginType + " " + apiKey);
	}

	public static void stopWork(Context context) {
		Log.i(TAG, "stopWork");
	}
}
