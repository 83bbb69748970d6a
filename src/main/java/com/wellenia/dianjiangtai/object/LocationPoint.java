/*
 * Holds a latitude and longitude as two public, mutable fields, both set by the constructor.
 */
package com.wellenia.dianjiangtai.object;

/**
 * A latitude/longitude pair.
 */
public class LocationPoint {
	public double latitude;
	public double longitude;

	public LocationPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
