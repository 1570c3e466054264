/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here). No WeChat app is
 * installed on this machine, so no request reaches one; an answer handed in by intent (as the app
 * would hand it) is read back: extras "errCode" (int) and "code" (the auth code).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class IWXAPI {
	IWXAPI() {
	}

	public boolean isWXAppInstalled() {
		return false;
	}

	public boolean registerApp(String appId) {
		return false;
	}

	public boolean sendReq(BaseReq req) {
		return false;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return false;
		}
		SendAuth.Resp resp = new SendAuth.Resp();
		// Any intent with extras becomes an auth answer, unlike the SDK; no errCode reads 0,
		// ERR_OK.
		resp.errCode = extras.getInt("errCode");
		resp.code = extras.getString("code");
		handler.onResp(resp);
		return true;
	}
}
