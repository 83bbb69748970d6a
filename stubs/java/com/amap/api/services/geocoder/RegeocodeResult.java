// Stand-in for com.amap.api.services.geocoder.RegeocodeResult of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

/** The answer to a RegeocodeQuery: the address found, or null if none was. */
public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
