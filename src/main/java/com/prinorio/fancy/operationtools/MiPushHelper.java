/*
 * Reads the Mi push app id and key from the application's manifest meta-data and starts
 * registration with MiPushClient. The registration result arrives later in MiPushMessageReceiver,
 * which then subscribes to TOPIC_ALL. The log helpers all write under TAG and do nothing while
 * DEBUG is false.
 */
package com.prinorio.fancy.operationtools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushHelper {
	/**
	 * Gates every log helper below, error logs included, so setting it false silences all output
	 * from this class and from the receiver.
	 */
	public static boolean DEBUG = true;
	public static final String TAG = "MI_PUSH";
	public static final String APP_ID_NAME = "MI_PUSH_APP_ID";
	public static final String APP_KEY_NAME = "MI_PUSH_APP_KEY";

	public static final String TOPIC_ALL = "all";

	public static void startPush(Context context) {
		if (context == null) {
			logE("Context is null.");
			return;
		}

		ApplicationInfo appInfo = null;
		try {
			// GET_META_DATA is what makes Android fill in metaData; without that flag the bundle
			// comes back null and the method stops at the check below.
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData == null) {
				logE("Get meta-data fail.");
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			logE("Get meta-data fail.");
			return;
		}

		String appId = appInfo.metaData.getString(APP_ID_NAME);
		String appKey = appInfo.metaData.getString(APP_KEY_NAME);
		// Both values must be present, so a missing one stops the method before registering. Only
		// the id is logged, never the key.
		if (appId == null || appKey == null) {
			logE("Cannot find MiPush AppId or AppKey.");
			return;
		}
		logD("AppID  : " + appId);

		MiPushClient.registerPush(context, appId, appKey);
		logV("Register Push start.");
	}
	
	public static void logV(String str) {
		if (DEBUG) {
			Log.v(TAG, str);
		}
	}
	
	public static void logI(String str) {
		if (DEBUG) {
			Log.i(TAG, str);
		}
	}
	
	public static void logD(String str) {
		if (DEBUG) {
			Log.d(TAG, str);
		}
	}
	
	public static void logW(String str) {
		if (DEBUG) {
			Log.w(TAG, str);
		}
	}
	
	public static void logE(String str) {
		if (DEBUG) {
			Log.e(TAG, str);
		}
	}
}
