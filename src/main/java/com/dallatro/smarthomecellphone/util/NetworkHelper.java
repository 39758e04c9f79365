/*
 * Static helpers classify the active connection and test whether the internet can be reached. The
 * singleton owns the single "no network" dialog, so each new one replaces the old. Screens call
 * getNetworkType before sending and showNetworkDialog when it returns 0; dismissDialog closes the
 * dialog. pingBaidu blocks for up to its connect timeout.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;

/**
 * The phone's network: its type, a reachability ping, and the one "no network" dialog the
 * screens show while the network is down.
 */
public class NetworkHelper {
	// the values screens get from getNetworkType
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_2G = 2;
	private static final int NETWORK_3G = 3;
	private static final int NETWORK_4G = 4;

	/**
	 * Created lazily in the synchronized getInstance, so all callers share one dialog field.
	 */
	private static NetworkHelper instance;

	/**
	 * The dialog now shown, or null. It is kept so the next showNetworkDialog or dismissDialog can
	 * close it.
	 */
	private CustomAlertDialog networkDialog;

	private NetworkHelper() {
	}

	public static synchronized NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	/**
	 * 0 none, 1 Wi-Fi (or cable), 2 2G, 3 3G, 4 4G; a mobile network of unknown kind counts as 4G.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		if (manager == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than mobile counts as 1, for example Wi-Fi or Ethernet.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NETWORK_3G;
		// Subtypes not listed here, including LTE and newer or unknown ones, fall to 4.
		default:
			return NETWORK_4G;
		}
	}

	/**
	 * Whether the internet answers: one ping to Baidu. Blocks, so callers run it off the main
	 * thread.
	 */
	public static boolean pingBaidu() {
		try (java.net.Socket socket = new java.net.Socket()) {
			// A plain TCP connect to port 80 with a 3000 ms timeout; success means reachable, and
			// no data is sent. Any failure, such as a failed name lookup or a timeout, is logged
			// and returns false.
			socket.connect(new java.net.InetSocketAddress(AppPreferences.resolveHost("www.baidu.com"), 80), 3000);
			return true;
		} catch (Exception e) {
			Logger.logError("pingBaidu", String.valueOf(e.getMessage()));
			return false;
		}
	}

	/**
	 * Shows the "no network" dialog on the activity, closing one left open before.
	 */
	public void showNetworkDialog(Activity activity) {
		// Nothing is shown for a missing or finishing activity, because a dialog needs a live
		// window.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dismissDialog();
		networkDialog = new CustomAlertDialog(activity).createView();
		networkDialog.setMessage(activity.getString(R.string.current_network_can_not_connect))
				.setNegativeButton(activity.getString(R.string.sure), null);
		networkDialog.show();
	}

	public void dismissDialog() {
		if (networkDialog != null) {
			try {
				// cancel may throw if the dialog's window is gone. The error is printed and the
				// field is still cleared, so the next show starts fresh.
				networkDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			networkDialog = null;
		}
	}
}
