package com.fentezo.library.utils;

public class Base64 {
	/**
	 * Standard Base64 text on one line, e.g. "ab" gives "YWI=".
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
