package com.wellenia.dianjiangtai.object;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known fix of the GPS provider, or of the network provider when GPS has none.
 * Without a fix (or without the location permission) the coordinates stay 0.
 */
public class GPSLocation {
	private Location location;

	/**
	 * The fix is read once here; a later fix needs a new instance.
	 */
	public GPSLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS comes first; the network provider is asked only when GPS is disabled or has no
			// last fix.
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			location = null;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 also means "no fix", so call canGetLocation to tell the two apart.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
