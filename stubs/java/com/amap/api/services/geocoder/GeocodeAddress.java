// Stand-in for com.amap.api.services.geocoder.GeocodeAddress of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

/** A place found for a name, read from an android.location.Address that has a position. */
public class GeocodeAddress {

	private final Address address;

	GeocodeAddress(Address address) {
		this.address = address;
	}

	public LatLonPoint getLatLonPoint() {
		return new LatLonPoint(address.getLatitude(), address.getLongitude());
	}

	/** The address lines joined, or null if the geocoder gave none. */
	public String getFormatAddress() {
		return GeocodeSearch.formatAddress(address);
	}
}
