/*
 * Turns the stored language setting into a locale for a screen's resources and into a code to send
 * out. Both methods switch on the same stored value, and each default branch covers 0 and any
 * unknown value.
 */
package com.dallatro.smarthomecellphone.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dallatro.smarthomecellphone.storage.AppPreferences;

import java.util.Locale;

/**
 * Applies the language chosen in SetLanuage and gives its code for the cloud and the gateway.
 * The stored setting (AppPreferences.getLanguage) is 0 follow the system, 1 English, 2 Chinese;
 * the code sent out is only ever "cn" or "en".
 */
public class LanguageSwitcher {

	/**
	 * Sets the activity's resources to the stored language.
	 */
	@SuppressWarnings("deprecation")
	public static void switchLanguage(Activity activity) {
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		// The setting is read fresh on each call, so a change takes effect on the next screen that
		// calls this.
		switch (AppPreferences.getLanguage(activity)) {
		case 1:
			config.locale = Locale.ENGLISH;
			break;
		case 2:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		default:
			// The locale comes from the system resources rather than the app's, which earlier
			// calls may have changed.
			config.locale = Resources.getSystem().getConfiguration().locale;
			break;
		}
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * The language code of the stored setting: "en" or "cn"; following the system gives the
	 * system's.
	 */
	public static String getLanguageSetting(Context context) {
		switch (AppPreferences.getLanguage(context)) {
		case 1:
			return "en";
		case 2:
			return "cn";
		default:
			// For example, a phone set to German gives "en".
			return getSystemLanguage();
		}
	}

	/**
	 * "cn" when the phone's own language is Chinese, else "en".
	 */
	@SuppressWarnings("deprecation")
	public static String getSystemLanguage() {
		Locale locale = Resources.getSystem().getConfiguration().locale;
		// Only the language part counts, so zh_CN and zh_TW both give "cn". A null locale falls
		// through to "en".
		if (locale != null && locale.getLanguage().trim().equalsIgnoreCase("zh")) {
			return "cn";
		}
		return "en";
	}
}
