/*
 * Application subclass whose only extra behaviour is logging an info message when the system
 * reports low memory.
 */
package com.prinorio.fancy;

import android.app.Application;
import android.util.Log;

public class FancyApplication extends Application {

	public void onLowMemory() {
		super.onLowMemory();
		Log.i("fancy", "------low memory!");
	}

}
