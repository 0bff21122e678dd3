// Stand-in for the Xiaomi push SDK class MiPushCommandMessage: the result of a push command.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
	// Extras of the com.xiaomi.mipush.RECEIVE_MESSAGE broadcast that carry a command result.
	static final String EXTRA_COMMAND = "command";
	static final String EXTRA_RESULT_CODE = "resultCode";
	static final String EXTRA_COMMAND_ARGUMENTS = "commandArguments";

	private final String mCommand;
	private final long mResultCode;
	private final List<String> mCommandArguments;

	MiPushCommandMessage(String command, long resultCode, List<String> commandArguments) {
		mCommand = command;
		mResultCode = resultCode;
		mCommandArguments = commandArguments;
	}

	public String getCommand() {
		return mCommand;
	}

	/**
	 * 0 means success.
	 */
	public long getResultCode() {
		return mResultCode;
	}

	public List<String> getCommandArguments() {
		return mCommandArguments;
	}
}
