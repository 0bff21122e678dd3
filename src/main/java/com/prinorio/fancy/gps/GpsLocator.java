/*
 * Wraps Android's LocationManager to report positions from the network and GPS providers to a
 * single LocationUpdateListener. setContext must be called before getLocation or removeUpdates,
 * because both fetch the LocationManager from the context. getLocation registers a separate
 * listener instance for each provider. Every fix from either provider goes through
 * onLocationUpdated, which forwards the latitude and longitude. removeUpdates unregisters both
 * listeners.
 */
package com.prinorio.fancy.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public class GpsLocator {
	private Context context;
	private LocationUpdateListener updateListener = null;

	private LocationListener networkLocationListener = new GpsLocationListener();
	private LocationListener gpsLocationListener = new GpsLocationListener();

	// this set context from activity
	public void setContext(Context _context) {
		context = _context;
	}

	public void getLocation() {

		if (context == null)
			throw new NullPointerException("context is null");

		// Get the location manager
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
		LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

		if (networkProvider != null) {
			// Asks for updates no more often than every 5 * 1000 = 5000 ms and only after 20
			// metres of movement.
			locationManager.requestLocationUpdates(networkProvider.getName(), 5 * 1000, 20, networkLocationListener);
			// get last know location
			Location loc = locationManager.getLastKnownLocation(networkProvider.getName());
			onLocationUpdated(loc);
		}

		if (gpsProvider != null) {
			locationManager.requestLocationUpdates(gpsProvider.getName(), 5 * 1000, 20, gpsLocationListener);
		}

		// Checks only whether the providers are switched on, and only after registering. With both
		// off it just logs, and no error reaches the caller.
		boolean isNetworkProviderEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isNetworkProviderEnable && !isGPSProviderEnable) {
			Log.i("fancy", "gps providers are all disable");
		}
	}

	public void removeUpdates() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(networkLocationListener);
		locationManager.removeUpdates(gpsLocationListener);
	}

	private void onLocationUpdated(Location location) {
		// Drops null fixes, such as a missing last-known location, and any fix that arrives before
		// a listener is set.
		if (location == null || updateListener == null)
			return;
		updateListener.onLocationUpdated(location.getLatitude(), location.getLongitude());
	}

	class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			onLocationUpdated(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public void setLocationUpdateListener(LocationUpdateListener _updateListener) {
		updateListener = _updateListener;
	}
}
