/*
 * Reports through ConnectivityManager whether the device has a connected active network, and can
 * warn the user with a toast when it has none.
 */
package com.cn.quaroro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CheckNetword {
	/**
	 * Used both for the system service lookup and for the toast, so it must stay valid for as long
	 * as this object is used.
	 */
	private Context context;

	public CheckNetword(Context context) {
		this.context = context;
	}

	/**
	 * True while the active network is connected. Offline with showToast set, the user is also told
	 * with a toast.
	 */
	public boolean netWorkState(boolean showToast) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives a null info, which counts as offline. A network that exists but
		// is not yet connected also counts as offline.
		boolean isConnected = info != null && info.isConnected();
		if (!isConnected && showToast) {
			Toast.makeText(context, "当前没有网络，请检查网络！", Toast.LENGTH_SHORT).show();
		}
		return isConnected;
	}
}
