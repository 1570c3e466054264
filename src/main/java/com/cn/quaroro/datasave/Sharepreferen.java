/*
 * Every value passes through one private preferences file, so a caller reading a key sees what
 * saveData last wrote under it, with "0" for a key never written.
 */
package com.cn.quaroro.datasave;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the app's settings and login as strings. An unset key reads "0": first run, switches on,
 * not logged in.
 */
public class Sharepreferen {
	private static final String FILE_NAME = "lingmao";

	public static String getData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "0");
	}

	public static void saveData(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// commit applies the change before returning, so a getData right after it sees the new
		// value.
		sp.edit().putString(key, value).commit();
	}
}
