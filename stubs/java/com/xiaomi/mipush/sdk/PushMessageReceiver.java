// Stand-in for the Xiaomi push SDK class PushMessageReceiver: the app's receiver base. Command
// results arrive as com.xiaomi.mipush.RECEIVE_MESSAGE broadcasts (see MiPushClient).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Turns the broadcast's extras into a MiPushCommandMessage for onCommandResult. A missing
	 * result code counts as a failure (-1).
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<String> arguments = intent.getStringArrayListExtra(
				MiPushCommandMessage.EXTRA_COMMAND_ARGUMENTS);
		if (arguments == null) {
			arguments = new ArrayList<String>();
		}
		MiPushCommandMessage message = new MiPushCommandMessage(
				intent.getStringExtra(MiPushCommandMessage.EXTRA_COMMAND),
				intent.getLongExtra(MiPushCommandMessage.EXTRA_RESULT_CODE, -1L), arguments);
		onCommandResult(context, message);
	}

	/**
	 * Never called in this stub, since onReceive turns every broadcast into a command result.
	 */
	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
