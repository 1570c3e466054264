/*
 * Sends a form POST over HttpURLConnection and reads the whole reply as UTF-8 text. Failures never
 * throw to the caller; they come back as strings that the caller must tell apart from a real body.
 */
package com.cn.quaroro.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class myHttpUtil {
	/**
	 * Applied to both connecting and reading, so a silent server fails after 10 seconds in either
	 * phase.
	 */
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Posts the pairs as a UTF-8 form. Returns the body on HTTP 200, "" on another status and
	 * "exception" when the request throws.
	 */
	public static String post(String path, List<NameValuePair> nvpRequest) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : nvpRequest) {
				// The separator goes before every pair except the first, giving, for example,
				// a=1&b=2.
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty one, so the pair reads name= with nothing after
				// it.
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode waits for the reply to the body written above. Any status other than
			// 200, including a redirect, returns an empty string without reading the body.
			if (conn.getResponseCode() != 200) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads until the end of the stream, so the whole reply is collected however the
			// chunks arrive.
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		}
	}
}
