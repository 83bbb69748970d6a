// Stand-in for com.amap.api.location.LocationManagerProxy of the old AMap location SDK (not served by any registry).
// Hands the requests on to android.location.LocationManager and the address lookup to android.location.Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	// The callers switch GPS off for network-only locating, so it is on unless they say otherwise.
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * "gps" asks the platform's GPS provider; "network" and "lbs" ask its network provider, and
	 * its GPS provider too unless setGpsEnable(false) was called. Each fix reaches the listener
	 * on the main thread as an AMapLocation, once its address has been looked up.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forwarder = new Forwarder(listener);
		requests.put(listener, forwarder);

		boolean gps = gpsEnable || LocationManager.GPS_PROVIDER.equals(provider);
		boolean network = !LocationManager.GPS_PROVIDER.equals(provider);
		if (gps && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
					forwarder, Looper.getMainLooper());
		}
		if (network && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					forwarder, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forwarder = requests.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}

	public void destroy() {
		for (LocationListener forwarder : requests.values()) {
			manager.removeUpdates(forwarder);
		}
		requests.clear();
	}

	private class Forwarder implements LocationListener {

		private final AMapLocationListener listener;

		Forwarder(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location fix) {
			final AMapLocation location = new AMapLocation(fix);
			GeocodeSearch search = new GeocodeSearch(context);
			search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					if (result != null && result.getRegeocodeAddress() != null) {
						RegeocodeAddress address = result.getRegeocodeAddress();
						location.province = address.getProvince();
						location.city = address.getCity();
						location.district = address.getDistrict();
						Bundle extras = location.getExtras() != null ? location.getExtras() : new Bundle();
						extras.putString("desc", address.getFormatAddress());
						location.setExtras(extras);
					}
					// Updates removed while the address was looked up deliver nothing more.
					if (requests.get(listener) == Forwarder.this) {
						listener.onLocationChanged(location);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int rCode) {
				}
			});
			search.getFromLocationAsyn(new RegeocodeQuery(
					new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200, GeocodeSearch.AMAP));
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}
	}
}
