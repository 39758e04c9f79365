/*
 * Static helpers that store and read values in one private SharedPreferences file. put picks the
 * typed setter from the runtime type of the value, and get picks the typed getter from the runtime
 * type of the default. A value should therefore be read with a default of the type it was written
 * with: an Integer written and read with a Long default makes SharedPreferences throw
 * ClassCastException.
 */
package com.sdk.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key/value store (token, app id, user id, device id, OAuth client data, ...), kept in
 * one SharedPreferences file. A value is read back with the type of the default given.
 */
public class PreferenceUtil {
	private static final String FILE_NAME = "sdk_preferences";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Any type other than Integer, Boolean, Long or Float is stored as its toString(): a Double
	 * 2.5 becomes the string "2.5". A null value is passed as a null string, which
	 * SharedPreferences treats as removing the key. apply() updates memory at once and writes to
	 * disk in the background.
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		if (defaultValue instanceof Integer) {
			return prefs.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return prefs.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return prefs.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return prefs.getFloat(key, (Float) defaultValue);
		}
		// A null or non-primitive default reads the key as a string, so a key stored as an int
		// read this way throws ClassCastException.
		return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	/**
	 * The signed-in user's id (the uid the OAuth login stored under key_appid).
	 */
	public static int getUserInfo(Context context) {
		// Returns 0 when the key was never stored.
		return (Integer) get(context, "key_appid", 0);
	}
}
