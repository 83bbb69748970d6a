// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the old AMap search SDK (not served by any registry).
// Hands the lookups on to android.location.Geocoder and answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	/** Coordinate system name of a RegeocodeQuery: the map's own. */
	public static final String AMAP = "autonavi";

	/** Result codes: the lookup was answered (with or without a match), or it failed (network or I/O). */
	private static final int FOUND = 0;
	private static final int NETWORK_ERROR = 27;

	private static final int MAX_PLACES = 10;

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Looks up the address of the query's point; the answer goes to onRegeocodeSearched. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		lookUp(true, query.point.getLatitude(), query.point.getLongitude(), null);
	}

	/** Looks up the places of the query's name; the answer goes to onGeocodeSearched. */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = TextUtils.isEmpty(query.city) ? query.locationName : query.city + " " + query.locationName;
		lookUp(false, 0, 0, name);
	}

	private void lookUp(final boolean reverse, final double latitude, final double longitude, final String name) {
		// From API 33 the platform answers by callback; before it the lookup blocks, so it runs on a worker thread.
		if (Build.VERSION.SDK_INT >= 33) {
			Geocoder.GeocodeListener callback = new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					answer(reverse, found, FOUND);
				}

				@Override
				public void onError(String message) {
					answer(reverse, null, NETWORK_ERROR);
				}
			};
			if (reverse) {
				geocoder.getFromLocation(latitude, longitude, 1, callback);
			} else {
				geocoder.getFromLocationName(name, MAX_PLACES, callback);
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					answer(reverse, reverse ? geocoder.getFromLocation(latitude, longitude, 1)
							: geocoder.getFromLocationName(name, MAX_PLACES), FOUND);
				} catch (IOException e) {
					answer(reverse, null, NETWORK_ERROR);
				}
			}
		}.start();
	}

	/** Posts the answer to the main thread; a failed lookup gives a null result. */
	private void answer(final boolean reverse, final List<Address> found, final int rCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (reverse) {
					RegeocodeResult result = null;
					if (rCode == FOUND) {
						result = new RegeocodeResult(found == null || found.isEmpty() ? null : new RegeocodeAddress(found.get(0)));
					}
					listener.onRegeocodeSearched(result, rCode);
				} else {
					GeocodeResult result = null;
					if (rCode == FOUND) {
						List<GeocodeAddress> places = new ArrayList<GeocodeAddress>();
						if (found != null) {
							for (Address address : found) {
								if (address.hasLatitude() && address.hasLongitude()) {
									places.add(new GeocodeAddress(address));
								}
							}
						}
						result = new GeocodeResult(places);
					}
					listener.onGeocodeSearched(result, rCode);
				}
			}
		});
	}

	static String formatAddress(Address address) {
		if (address.getMaxAddressLineIndex() < 0) {
			return null;
		}
		StringBuilder text = new StringBuilder(address.getAddressLine(0));
		for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
			text.append(", ").append(address.getAddressLine(i));
		}
		return text.toString();
	}
}
