/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here): makes the API
 * object.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here, unlike the SDK.
		return new IWXAPI();
	}
}
