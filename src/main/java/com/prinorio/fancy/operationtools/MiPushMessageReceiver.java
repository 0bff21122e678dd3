/*
 * Handles MiPush command results: a successful registration triggers a subscription to
 * MiPushHelper.TOPIC_ALL, and the subscription result is only logged.
 */
package com.prinorio.fancy.operationtools;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver {
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String cmd = message.getCommand();
		if ("register".equals(cmd)) {
			// A result code of 0 counts as success. Any other value is logged as a failure and no
			// subscription is made, so the topic subscription depends on registration succeeding.
			if (message.getResultCode() == 0L) {
				MiPushClient.subscribe(context, MiPushHelper.TOPIC_ALL, null);
				MiPushHelper.logI("Register push success.");
			} else {
				MiPushHelper.logE("Register push fail.");
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(cmd)) {
			if (message.getResultCode() == 0L) {
				MiPushHelper.logI("Subscibe topic success.");
			} else {
				MiPushHelper.logE("Subscibe topic fail.");
			}
		}
	}

}
