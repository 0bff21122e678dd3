// Stand-in for the UMeng feedback SDK class FeedbackAgent: calls are only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		Log.d(TAG, "sync()");
	}

	public void startFeedbackActivity() {
		Log.d(TAG, "startFeedbackActivity()");
	}
}
