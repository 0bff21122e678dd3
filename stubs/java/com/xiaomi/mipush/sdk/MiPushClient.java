// Stand-in for the Xiaomi push SDK class MiPushClient. There is no push service here: each
// command succeeds at once, and its result reaches the app's receiver as the service would send
// it, a com.xiaomi.mipush.RECEIVE_MESSAGE broadcast to the app's own package.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MiPushClient {
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";

	private static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	/**
	 * Delivers a successful "register" result with arguments [appId].
	 */
	public static void registerPush(Context context, String appId, String appKey) {
		// The register result carries appId as its argument; the push service sends the new
		// registration id there instead.
		sendCommandResult(context, "register", appId);
	}

	/**
	 * Delivers a successful COMMAND_SUBSCRIBE_TOPIC result with arguments [topic].
	 */
	public static void subscribe(Context context, String topic, String category) {
		sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
	}

	private static void sendCommandResult(Context context, String command, String argument) {
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(argument);
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(MiPushCommandMessage.EXTRA_COMMAND, command);
		intent.putExtra(MiPushCommandMessage.EXTRA_RESULT_CODE, 0L);
		intent.putStringArrayListExtra(MiPushCommandMessage.EXTRA_COMMAND_ARGUMENTS, arguments);
		context.sendBroadcast(intent);
	}
}
