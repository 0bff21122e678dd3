/*
 * Wraps android.util.Log with a global minimum level and a debug switch. Each level method
 * forwards to println with its level and a tag, using the default tag when none is passed. println
 * writes only when the data handler reports debug mode and the level is at least sLevel. It also
 * appends the calling class, method and line to every message.
 */
package com.braroza.utils;

import android.util.Log;

import com.braroza.KLClient;

public class KLLog {

	public static final int LEVEL_VERBOSE = 2;
	public static final int LEVEL_DEBUG = 3;
	public static final int LEVEL_INFO = 4;
	public static final int LEVEL_ERROR = 6;
	public static final int LEVEL_ASSERT = 7;

	private static final String DEFAULT_TAG = "GameCenter";

	/**
	 * Starts at LEVEL_VERBOSE, so every level passes until setLevel raises it. The constants equal
	 * android.util.Log's priority values, so Log.println takes them directly.
	 */
	private static int sLevel = LEVEL_VERBOSE;

	
	public static int getLevel() { return sLevel; }
	
	public static void setLevel(int level) {
		
		sLevel = level;
	}

	public static void i(String msg) {

		println(LEVEL_INFO, DEFAULT_TAG, msg);
	}

	public static void i(String msg, Object... params) {

		println(LEVEL_INFO, DEFAULT_TAG, msg, params);
	}

	public static void i(String tag, String msg, Object... params) {

		println(LEVEL_INFO, tag, msg, params);
	}

	public static void v(String msg) {

		println(LEVEL_VERBOSE, DEFAULT_TAG, msg);
	}

	public static void v(String msg, Object... params) {

		println(LEVEL_VERBOSE, DEFAULT_TAG, msg, params);
	}

	public static void v(String tag, String msg, Object... params) {

		println(LEVEL_VERBOSE, tag, msg, params);
	}

	public static void d(String msg) {

		println(LEVEL_DEBUG, DEFAULT_TAG, msg);
	}

	public static void d(String msg, Object... params) {

		println(LEVEL_DEBUG, DEFAULT_TAG, msg, params);
	}

	public static void d(String tag, String msg, Object... params) {

		println(LEVEL_DEBUG, tag, msg, params);
	}

	public static void e(String msg) {

		println(LEVEL_ERROR, DEFAULT_TAG, msg);
	}

	public static void e(String msg, Object... params) {

		println(LEVEL_ERROR, DEFAULT_TAG, msg, params);
	}

	public static void e(String tag, String msg, Object... params) {

		println(LEVEL_ERROR, tag, msg, params);
	}

	public static void a(String msg) {

		println(LEVEL_ASSERT, DEFAULT_TAG, msg);
	}

	public static void a(String msg, Object... params) {

		println(LEVEL_ASSERT, DEFAULT_TAG, msg, params);
	}

	public static void a(String tag, String msg, Object... params) {

		println(LEVEL_ASSERT, tag, msg, params);
	}

	public static void println(int level, String tag, String msg, Object... params) {
		boolean isDebug = KLClient.getInstance().getDataHandler().isDebug();
		if (isDebug) {
			// The fixed index skips the frames of getStackTrace itself, println and the level
			// method to reach their caller. Calling println directly shifts the reported frame one
			// step up the stack.
			StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
	
			// Formatting runs only with arguments, so a message holding % that is passed without
			// arguments is logged unchanged.
			if(params.length > 0)
				msg = String.format(msg, params);
	
			msg += "  Log At:" + elem.getClassName() + ", "
					+ elem.getMethodName();
			msg += ", Line:" + elem.getLineNumber();
	
			// The level is checked after formatting, so a filtered message still pays for the
			// stack walk and String.format.
			if(level >= sLevel)		
				Log.println(level, tag, msg);
		}
	}
	
}
