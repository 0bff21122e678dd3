/*
 * Wraps the platform Base64 encoder with NO_WRAP; three bytes become four characters with no
 * newline.
 */
package com.braroza.utils;

/**
 * Base64编码
 */
public class Base64 {

	/**
	 * One line, no line breaks, so the result can go into a URL query.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
