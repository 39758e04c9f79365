/*
 * Turns UTF-8 text into single-line Base64 of its AES/CBC/PKCS5 ciphertext, and back. One instance
 * lives in a static field next to the static key it was built with. getDefault and getKeyed return
 * that instance only while the stored key matches the one asked for, and otherwise build a new
 * one. Each instance holds its own key spec, so a reference a caller kept goes on using the key it
 * was made with.
 */
package com.f.a.util;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static AesCipher instance;
	public final String tag = "AESUtils";
	private static String defaultKey = "DEFAULT_KEY_16_B";
	private static String key = "";
	protected static char[] emptyChars = new char[0];
	private final SecretKeySpec secretKey;
	private final IvParameterSpec iv;

	private AesCipher() {
		key = defaultKey;
		this.secretKey = new SecretKeySpec(key.getBytes(), "AES");
		this.iv = new IvParameterSpec(new byte[16]);
	}

	private AesCipher(String aesKey) {
		AesCipher.key = aesKey;
		this.secretKey = new SecretKeySpec(key.getBytes(), "AES");
		this.iv = new IvParameterSpec(new byte[16]);
	}

	public static AesCipher getDefault() {
		// Compares with the key of the last instance built, so a getKeyed call in between forces a
		// rebuild here.
		if ((instance == null) || (!(key.equals(defaultKey)))) {
			instance = new AesCipher();
		}

		return instance;
	}

	public static AesCipher getKeyed(String aesKey) {
		if ((instance == null) || (!(key.equals(aesKey)))) {
			instance = new AesCipher(aesKey);
		}

		return instance;
	}

	public String encrypt(String orgStr) {
		byte[] b = null;
		try {
			b = encryptBytes(orgStr.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Line breaks are removed so the Base64 text fits on one line inside an XML element.
		return Base64Encoder.encode(b).replace("\r", "").replace("\n", "");
	}

	public synchronized String decrypt(String encStr) {
		// On null input, or on any decode or decrypt failure, the input comes back unchanged, so a
		// caller cannot tell failed ciphertext from plain text.
		String res = encStr;
		if (encStr != null) {
			try {
				byte[] b = decryptBytes(Base64Decoder.decode(encStr));
				res = new String(b, "utf-8");
			} catch (Exception e) {
				Log.d(this.tag, encStr);
			}
		}

		return res;
	}

	private byte[] encryptBytes(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Mode 1 is Cipher.ENCRYPT_MODE.
		cipher.init(1, this.secretKey, this.iv);
		return cipher.doFinal(data);
	}

	private byte[] decryptBytes(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Mode 2 is Cipher.DECRYPT_MODE.
		cipher.init(2, this.secretKey, this.iv);
		return cipher.doFinal(data);
	}
}
