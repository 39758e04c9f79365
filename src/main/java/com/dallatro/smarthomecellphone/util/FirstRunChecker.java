/*
 * Stores one-time flags in the "first_run" preferences file, one key per check; checkOnce both
 * reads and flips each flag.
 */
package com.dallatro.smarthomecellphone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time checks: each answers true only the first time it is asked on this install.
 */
public class FirstRunChecker {
	private static final String PREFS = "first_run";

	/**
	 * True on the first login of the install (the introduction is shown then).
	 */
	public static boolean isFirstLaunch(Context context) {
		return checkOnce(context, "first_launch");
	}

	/**
	 * True the first time the home screen opens (the host choice dialog is shown then).
	 */
	public static boolean isFirstHomeShow(Context context) {
		return checkOnce(context, "first_home_show");
	}

	private static boolean checkOnce(Context context, String key) {
		// A missing key reads as true. On that first read the key is written false with commit,
		// which writes at once, so every later call gets false, even one made right after. For
		// example, the first call returns true and the second returns false.
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean first = sp.getBoolean(key, true);
		if (first) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}
}
