/*
 * Receives each position as a latitude and longitude pair.
 */
package com.prinorio.fancy.gps;

public interface LocationUpdateListener {

	void onLocationUpdated(double latitude, double longitude);
}
