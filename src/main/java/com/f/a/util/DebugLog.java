package com.f.a.util;

import android.util.Log;

public class DebugLog {
	private static boolean debug = false;
	public  static String tag = "";

	public static void info(String tag0, String msg) {
		if(debug)
			Log.i(tag0, msg);
	}

	public static void error(String tag0, String msg) {
		if(debug)
			Log.e(tag0, msg);
	}	
}
