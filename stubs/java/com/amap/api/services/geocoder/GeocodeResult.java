// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

import java.util.List;

/** The answer to a GeocodeQuery: the places found, best match first (empty if none). */
public class GeocodeResult {

	private final List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
