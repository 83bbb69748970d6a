// Stand-in for com.amap.api.services.geocoder.RegeocodeAddress of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

import android.location.Address;

/** The address found for a point, read from an android.location.Address. */
public class RegeocodeAddress {

	private final Address address;

	RegeocodeAddress(Address address) {
		this.address = address;
	}

	/** The address lines joined, or null if the geocoder gave none. */
	public String getFormatAddress() {
		return GeocodeSearch.formatAddress(address);
	}

	public String getProvince() {
		return address.getAdminArea();
	}

	public String getCity() {
		return address.getLocality();
	}

	public String getDistrict() {
		return address.getSubLocality();
	}
}
