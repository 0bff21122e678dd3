/*
 * Singleton that links GpsLocator to native code: each location is handed to the Cocos2d-x GL
 * thread and passed to nativeLocationUpdated there. init stores the activity and gives it to the
 * locator as its context. It must run before openGps or closeGps, which post getLocation or
 * removeUpdates to the activity's UI thread.
 */
package com.prinorio.fancy.gps;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GpsManager {

	static private GpsManager instance = null;
	private GpsLocator gpsLocator;

	private Activity activity;

	private GpsManager() {
		gpsLocator = new GpsLocator();
		gpsLocator.setLocationUpdateListener(new LocationUpdateListener() {
			@Override
			public void onLocationUpdated(double latitude, double longitude) {
				// A fresh runnable for each fix holds its own coordinates, so fixes queued before
				// the GL thread runs do not overwrite each other.
				LocationUpdateRunnable runnable = new LocationUpdateRunnable();
				runnable.latitude = latitude;
				runnable.longitude = longitude;
				Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
			}
		});
	}

	static public void init(Activity _activity) {
		GpsManager gps = getInstance();
		gps.activity = _activity;
		gps.gpsLocator.setContext(_activity);
	}

	static public GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	static public void openGps() {
		GpsManager gps = getInstance();
		gps.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GpsManager gps = GpsManager.getInstance();
				gps.gpsLocator.getLocation();
			}
		});
	}

	static public void closeGps() {
		GpsManager gps = getInstance();
		gps.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GpsManager gps = GpsManager.getInstance();
				gps.gpsLocator.removeUpdates();
			}
		});
	}

	public native void nativeLocationUpdated(double latitude, double longitude);

	private class LocationUpdateRunnable implements Runnable {
		double latitude;
		double longitude;

		@Override
		public void run() {
			nativeLocationUpdated(latitude, longitude);
		}
	}

}
