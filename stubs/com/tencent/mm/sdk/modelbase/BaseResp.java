/*
 * Stand-in for the WeChat sign-in SDK (a sign-in service that cannot be had here): the answer that
 * the WeChat app hands back.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public interface ErrCode {
		/**
		 * Only ERR_OK here; the SDK also has negative codes such as ERR_USER_CANCEL (-2).
		 */
		int ERR_OK = 0;
	}

	public int errCode;
}
