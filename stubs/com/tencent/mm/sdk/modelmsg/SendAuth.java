/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here): the auth
 * request and its answer, which carries the auth code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/**
		 * The SDK's answer also returns the request's state; this one does not.
		 */
		public String code;
	}
}
