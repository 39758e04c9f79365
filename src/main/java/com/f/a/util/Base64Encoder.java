/*
 * Uses android.util.Base64 with DEFAULT flags, which also breaks long output into lines and ends
 * it with a newline.
 */
package com.f.a.util;

import android.util.Base64;

/**
 * Base64 text of the cipher bytes (standard alphabet, with padding).
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
