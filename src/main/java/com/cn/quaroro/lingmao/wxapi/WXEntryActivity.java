/*
 * Receives WeChat's callback intent, lets the SDK decode it and deliver the result to onResp, then
 * closes at once. The answer goes into a static field because this screen shares no instance with
 * LoginActivity and is gone by the time that screen resumes.
 */
package com.cn.quaroro.lingmao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cn.quaroro.comment.UntilComment;
import com.cn.quaroro.lingmao.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The screen WeChat calls back after a login request: it leaves the answer in UntilComment.resp
 * for LoginActivity and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, LoginActivity.WX_APP_ID, false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Overwrites any earlier answer; LoginActivity reads it and clears it.
		UntilComment.resp = resp;
	}
}
