// Stand-in for com.amap.api.services.geocoder.GeocodeQuery of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

/** The place name GeocodeSearch.getFromLocationNameAsyn looks up, within a city if one is given. */
public class GeocodeQuery {

	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
