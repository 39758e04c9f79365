/*
 * Forwards info and error messages to the Android log only while the private debug flag is true;
 * as declared the flag is false, so both calls do nothing.
 */
package com.f.a.util;

import android.util.Log;

public class DebugLog {
	private static boolean debug = false;
	public  static String tag = "";

	public static void info(String tag, String msg) {
		if(debug)
			Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		if(debug)
			Log.e(tag, msg);
	}	
}
