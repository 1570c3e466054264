/*
 * Encodes a string as Base64 with no line breaks. For example, "1" becomes "MQ==", the user_id
 * that the home page test expects.
 */
package com.cn.quaroro.network;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class KeyBase64 {
	/** Base64 of the UTF-8 bytes, on one line. */
	public static String encoded(String str) throws UnsupportedEncodingException {
		return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
