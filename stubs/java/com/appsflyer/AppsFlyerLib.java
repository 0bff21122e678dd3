// Stand-in for the AppsFlyer tracking SDK class AppsFlyerLib (old static API): every call is only
// logged, under the tag "AppsFlyerLib", as "name(arg1, arg2, ...)".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	private static void log(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			if (i > 0) {
				line.append(", ");
			}
			line.append(args[i]);
		}
		Log.d(TAG, line.append(')').toString());
	}

	public static void setAppsFlyerKey(String key) {
		log("setAppsFlyerKey", key);
	}

	public static void setCurrencyCode(String currencyCode) {
		log("setCurrencyCode", currencyCode);
	}

	public static void sendTracking(Context context) {
		log("sendTracking");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		log("sendTrackingWithEvent", eventName, eventValue);
	}
}
