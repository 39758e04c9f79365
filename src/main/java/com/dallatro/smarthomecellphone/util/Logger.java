/*
 * Thin wrappers over android.util.Log, all gated by the static debug flag.
 */
package com.dallatro.smarthomecellphone.util;

import android.util.Log;

/**
 * The app's log: one static call a level, each taking a tag and a message.
 */
public class Logger {
	private static boolean debug = true;

	/**
	 * String.valueOf turns a null message into the text "null" before it reaches Log; all five
	 * methods do this.
	 */
	public static void logVerbose(String tag, String msg) {
		if (debug)
			Log.v(tag, String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void logInfo(String tag, String msg) {
		if (debug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void logWarn(String tag, String msg) {
		if (debug)
			Log.w(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		if (debug)
			Log.e(tag, String.valueOf(msg));
	}
}
