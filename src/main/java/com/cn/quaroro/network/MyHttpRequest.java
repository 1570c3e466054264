package com.cn.quaroro.network;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyHttpRequest {
	public String httpRequestes(String path,List<NameValuePair> nvpRequest){
		String result=null;
		result = myHttpUtil.post(path,nvpRequest);
		// Returns the post result unchanged, including "exception".
		if("exception".equals(result)){
			result = "exception";
		}
		return result;
	}
}
