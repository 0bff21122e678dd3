// Stand-in for the UMeng game analytics SDK class UMGameAgent: every call is only logged.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {
	private static final String TAG = "UMGameAgent";

	/**
	 * Logs "name(arg1, arg2, ...)".
	 */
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

	/**
	 * The real UMeng game agent expects init before its other calls and sends what it records to
	 * UMeng; this stub keeps no state and sends nothing, so every method just logs, whether or not
	 * init ran.
	 */
	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}

	public static void onKillProcess(Context context) {
		log("onKillProcess");
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	/**
	 * No online configuration is kept: always "".
	 */
	public static String getConfigParams(Context context, String key) {
		log("getConfigParams", key);
		return "";
	}

	public static void setPlayerLevel(String level) {
		log("setPlayerLevel", level);
	}

	public static void setPlayerInfo(String userId, int sex, int age, String platform) {
		log("setPlayerInfo", userId, sex, age, platform);
	}

	public static void startLevel(String level) {
		log("startLevel", level);
	}

	public static void finishLevel(String level) {
		log("finishLevel", level);
	}

	public static void failLevel(String level) {
		log("failLevel", level);
	}

	public static void pay(double money, double coin, int source) {
		log("pay", money, coin, source);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		log("pay", money, item, number, price, source);
	}

	public static void buy(String item, int number, double price) {
		log("buy", item, number, price);
	}

	public static void use(String item, int number, double price) {
		log("use", item, number, price);
	}

	public static void bonus(double coin, int trigger) {
		log("bonus", coin, trigger);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		log("bonus", item, number, price, trigger);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent", eventId, label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		log("onEvent", eventId, map);
	}

	public static void onEventBegin(Context context, String eventId) {
		log("onEventBegin", eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		log("onEventEnd", eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		log("onEventBegin", eventId, label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		log("onEventEnd", eventId, label);
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map,
			String flag) {
		log("onKVEventBegin", eventId, map, flag);
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		log("onKVEventEnd", eventId, flag);
	}
}
