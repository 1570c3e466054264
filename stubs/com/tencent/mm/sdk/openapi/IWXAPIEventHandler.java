/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here): what receives
 * the WeChat app's answer.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	/**
	 * The SDK interface also declares onReq(BaseReq), which is left out here.
	 */
	void onResp(BaseResp resp);
}
