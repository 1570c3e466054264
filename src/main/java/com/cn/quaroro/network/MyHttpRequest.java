/*
 * Forwards a path and name-value pairs to myHttpUtil.post, returning its string result.
 */
package com.cn.quaroro.network;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyHttpRequest {
	public String httpRequestes(String path,List<NameValuePair> nvpRequest){
		return myHttpUtil.post(path,nvpRequest);
	}
}
