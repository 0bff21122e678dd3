// Stand-in for the Google Play licensing (LVL) class LicenseChecker. There is no licence server
// here: every check is refused with Policy.NOT_LICENSED, and nothing can make it allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/**
	 * Answers at once, on the calling thread: dontAllow(Policy.NOT_LICENSED).
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
