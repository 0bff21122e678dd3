// Stand-in for the Lithient app-tracking SDK class LithientTracker: every event is only logged,
// under the tag "Lithient", as "name(appId, event, ...)".
package com.lithient.apptracker;

import android.util.Log;

import java.util.Map;

public class LithientTracker {
	static final String TAG = "Lithient";

	private final int mAppId;

	LithientTracker(int appId) {
		mAppId = appId;
	}

	public void track(int event) {
		Log.d(TAG, "track(" + mAppId + ", " + event + ")");
	}

	public void track(int event, Map<String, Object> meta) {
		Log.d(TAG, "track(" + mAppId + ", " + event + ", " + meta + ")");
	}

	public void trackOpen() {
		Log.d(TAG, "trackOpen(" + mAppId + ")");
	}

	public void stop() {
		Log.d(TAG, "stop(" + mAppId + ")");
	}
}
