// Stand-in for the Lithient app-tracking SDK class LithientAppTrackerTracker: hands out a tracker
// that only logs, under the tag "Lithient".
package com.lithient.apptracker;

import android.content.Context;
import android.util.Log;

public class LithientAppTrackerTracker {
	public static LithientTracker getTracker(Context context, int appId) {
		Log.d(LithientTracker.TAG, "getTracker(" + appId + ")");
		return new LithientTracker(appId);
	}
}
