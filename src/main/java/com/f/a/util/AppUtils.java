/*
 * Reads the app's version from the package manager, turns the version name into a number, and
 * checks the running package against one fixed package name.
 */
package com.f.a.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppUtils {

	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String verName = null;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			verName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A package that cannot be found reports version 0.0.0 instead of null.
			verName = "0.0.0";
		}

		return verName;
	}

	public static int getVersionCode(Context context) {
		int verNumber = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// The number comes from the version name, not from the package's versionCode. Dots are
			// dropped, so 5.4.2 gives 542. Any non-digit, or a null name, throws, and the method
			// then returns 0.
			String versionName = pi.versionName.replace(".", "").trim();
			verNumber = Integer.parseInt(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verNumber;
	}

	public static String getLocaleCode() {
		String language = "";
		String locale = Locale.getDefault().toString().toUpperCase();

		if (locale.contains("")) {
			language = "";
		} else if (locale.contains("")) {
			language = "";
		}

		return language;
	}

	public static boolean isNotSmartHomeApp(Context context) {
		boolean isNotSHApp = true;

		// Returns false only when the running package has exactly this name; every other package
		// gives true.
		if ("com.example.smarthomecellphone".equals(context.getPackageName())) {
			isNotSHApp = false;
		}

		return isNotSHApp;
	}
}
