/*
 * Gives callers a fixed set of hooks they can always call. Every lifecycle hook returns at once,
 * and sign-in and activation only write a debug line. No listener is called back and no state is
 * kept between calls.
 */
package com.braroza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braroza.utils.KLLog;

/**
 * The app's Facebook hooks. The Facebook SDK is not part of this build: the lifecycle hooks have
 * nothing to pass on, and sign-in answers "not signed in", so no session is started.
 * Constructed while KLClient is built, so the constructor must not use KLClient.
 */
public class KLFaceBookMgr {

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	/**
	 * Facebook sign-in: without the Facebook SDK the user stays not signed in.
	 */
	public void facebookLogin(Activity activity) {
		// No result callback follows this log line, so a caller waiting for a sign-in result gets
		// none.
		KLLog.d("facebookLogin: not signed in");
	}

	/** Runs on the logout timer thread. There is no Facebook session to close. */
	public void facebookLogout() {
	}

	/** The app-activation event for Facebook's statistics. */
	public void activateApp(Activity activity) {
		KLLog.d("activateApp");
	}
}
