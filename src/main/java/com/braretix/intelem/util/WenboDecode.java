/*
 * Encodes text by XOR with a repeating key, then Base64 without line breaks. XOR undoes itself, so
 * decode with the same key returns the original text; any failure gives "".
 */
package com.braretix.intelem.util;

import android.util.Base64;

/**
 * 与服务器约定的简单加密:按密钥逐字节异或后Base64
 */
public class WenboDecode {
	private static final String KEY = "wenbochuangyi";

	public static String encode(String key, String data) {
		try {
			return Base64.encodeToString(xor(key, data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decode(String key, String data) {
		try {
			return new String(xor(key, Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 提交时使用的批次号:BatchNo@时间
	 */
	public static String OEncodeNew(String data) {
		return encode(KEY, data);
	}

	private static byte[] xor(String key, byte[] data) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		for (int i = 0; i < data.length; i++) {
			// Changes the given array in place; byte i uses key byte i % key length, so the key
			// repeats.
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
