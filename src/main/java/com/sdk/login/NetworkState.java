/*
 * Reports the active network's type name, or "NONE", through a single static call on
 * ConnectivityManager.
 */
package com.sdk.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the phone's current network for the connection logs.
 */
public class NetworkState {

	/**
	 * @return "WIFI", "MOBILE", another network type name, or "NONE" when not connected
	 */
	public static String getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting counts as "NONE".
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}
}
