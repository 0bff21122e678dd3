/*
 * Plain holder for a latitude/longitude pair returned from screen conversion.
 */
package com.prinorio.fancy.amap;

public class LocationCoordinate {
	public double latitude;
	public double longitude;
	
	public LocationCoordinate(double lat, double lon) {
		this.latitude = lat;
		this.longitude = lon;
	}
}
