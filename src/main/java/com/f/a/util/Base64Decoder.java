/*
 * Wraps android.util.Base64.decode with DEFAULT flags; invalid input throws
 * IllegalArgumentException.
 */
package com.f.a.util;

import android.util.Base64;

/**
 * Bytes of a Base64 text (standard alphabet; line breaks are ignored).
 */
public class Base64Decoder {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
