// Stand-in for com.amap.api.services.geocoder.RegeocodeQuery of the old AMap search SDK (not served by any registry).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** The point whose address GeocodeSearch.getFromLocationAsyn looks up. */
public class RegeocodeQuery {

	final LatLonPoint point;

	// The platform geocoder takes neither a search radius nor a coordinate system, so those are not kept.
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
