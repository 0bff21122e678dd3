/*
 * Turns any text into a fixed-length lowercase hex digest used for cache file names, so the same
 * text always maps to the same name.
 */
package com.braroza.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，用作缓存文件名
 */
public class MD5 {

	/**
	 * The 32 lowercase hex digits of the UTF-8 text's MD5, e.g. "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String toMd5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits; byte -1 becomes ff and 10 becomes
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// A null str is caught here too, so the method returns no digits instead of throwing.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
