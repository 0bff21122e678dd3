/*
 * Keeps one static UMeng feedback agent, created and synced in init, and opens its feedback screen
 * on the UI thread of the stored activity.
 */
package com.prinorio.fancy.operationtools;

import android.app.Activity;

import com.umeng.fb.FeedbackAgent;

public class UMengFeedBack {
	private static FeedbackAgent agent;
	private static Activity activity;
	
	public static void init(Activity act) {
		if (agent == null || act == null) {
			activity = act;
			agent = new FeedbackAgent(activity);
			agent.sync();
		}
	}
	
	public static void showFeedBack() {
		// Does nothing before init has stored an activity and an agent.
		if (activity != null && agent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					agent.startFeedbackActivity();
				}
			});
		}
	}
}
