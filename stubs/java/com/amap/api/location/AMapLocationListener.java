// Stand-in for com.amap.api.location.AMapLocationListener of the old AMap location SDK (not served by any registry).
package com.amap.api.location;

import android.location.LocationListener;

/** Receives the fixes requested with LocationManagerProxy.requestLocationData. */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
