/*
 * Finds the device's position once and shows it on a map with a nearby address. onCreateView calls
 * initMap, which loads labels, checks the system location settings to pick a provider mode, and
 * starts a location request with a ten-second timeout. It also attaches the map and geocoder. The
 * first fix stops the request and starts a reverse-geocode of its coordinates, and a successful
 * result places a marker there with the address as snippet. If no fix arrives within ten seconds,
 * run shows a toast and stops the request. A null locationManager means no request is active.
 */
package com.wellenia.dianjiangtai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.wellenia.dianjiangtai.R;

public class LocationFragment extends Fragment implements AMapLocationListener,
		OnGeocodeSearchListener, Runnable {

	private Context context;
	private View rootView;
	private AMap map;
	/**
	 * Set by the first fix; run checks it to tell whether the timeout passed without one.
	 */
	private AMapLocation lastLocation;
	/**
	 * Coordinates of the last fix, used by requestAddress and onRegeocodeSearched.
	 */
	private LatLng lastLatLng;
	private LocationManagerProxy locationManager;
	private GeocodeSearch geocodeSearch;
	/**
	 * Mode codes passed to requestLocation, chosen by checkLocationSettings.
	 */
	private final int modeGps = 1;
	private final int modeNetwork = 2;
	private final int modeLbs = 3;

	private String doneLabel;
	private String backLabel;
	private String nearbyLabel;
	private String currentLocationLabel;

	private String language;

	/**
	 * Created with the fragment, so the timeout posted through it runs run() on the thread that
	 * made the fragment.
	 */
	private Handler handler = new Handler();

	/**
	 * Request location.
	 * 
	 * @param mode
	 *            Location request mode. Available modes as below:
	 * 
	 *            <ul>
	 *            <li>1 - GPS location
	 *            <li>2 - Network location
	 *            <li>3 - LBS location
	 *            </ul>
	 */
	private void requestLocation(int mode) {
		// A request that is already running is left alone, so a repeated call does nothing until
		// deactivate clears locationManager.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(context);
			if (mode == modeNetwork) {
				locationManager.setGpsEnable(false);
				// Updates are requested every 2000 ms or every 10 m of movement, under the
				// provider name that matches the mode.
				locationManager.requestLocationData("network", 2000, 10, this);
			} else if (mode == modeGps) {
				locationManager.setGpsEnable(true);
				locationManager.requestLocationData("gps", 2000, 10, this);
			} else if (mode == modeLbs) {
				// The "lbs" request leaves the proxy's GPS flag unchanged.
				locationManager.requestLocationData("lbs", 2000, 10, this);
			}
			// The timeout is posted for every new request and is not removed when a fix arrives;
			// in that case run finds lastLocation set and does nothing.
			handler.postDelayed(this, 10 * 1000);
		}
	}

	/**
	 * Required by the listener interface; plain Location updates are ignored, and only the
	 * AMapLocation overload acts.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			lastLocation = amapLocation;
			// Updates stop after the first non-null fix, so at most one address lookup follows
			// each request.
			deactivate();

			lastLatLng = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			requestAddress();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Show user location marker with available data.
	 * 
	 * @param latLng
	 *            The lat and lng.
	 * @param snippet
	 *            The address to show.
	 */
	private void showMarker(LatLng latLng, String snippet) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
		map.animateCamera(cu);

		Marker locMark = map
				.addMarker(new MarkerOptions()
						.position(latLng)
						.title(currentLocationLabel)
						.snippet(snippet)
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// The info window opens only if a marker was added and the child map fragment is still
		// found.
		SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_clockin);
		if (locMark != null && mapFrag != null) {
			locMark.showInfoWindow();
		}
	}

	/**
	 * Initialise map, button and labels.
	 */
	private void initMap() {
		this.context = getActivity().getApplicationContext();
		SharedPreferences general = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		// Defaults to "chs", which makes onRegeocodeSearched put the nearby label before the
		// address.
		language = general.getString("language", "chs");

		context = getActivity().getApplicationContext();
		SharedPreferences lang = context.getSharedPreferences(
				"DianJiangTai_Language", Context.MODE_PRIVATE);
		doneLabel = lang.getString("done", getResources().getString(
				R.string.action_done));
		backLabel = lang.getString("back", getResources().getString(
				R.string.action_back));
		nearbyLabel = lang.getString("nearby", getResources().getString(
				R.string.nearby));
		currentLocationLabel = lang.getString("currentlocation", getResources()
				.getString(R.string.currentlocation));

		Button backButton = (Button) rootView
				.findViewById(R.id.btn_location_back);
		backButton.setText(backLabel);

		// The location request starts here, before the map and geocoder below are created;
		// showMarker and requestAddress use them only after a fix arrives.
		checkLocationSettings();

		// The child map fragment is attached only once this view exists; until then its map takes
		// the context from here.
		try {
			MapsInitializer.initialize(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		getChildFragmentManager().beginTransaction().add(R.id.map_clockin, new SupportMapFragment()).commit();
		getChildFragmentManager().executePendingTransactions();
		SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_clockin);
		if (mapFrag != null) {
			map = mapFrag.getMap();
			// The built-in my-location button and layer are turned on separately from the request
			// started above.
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.setMyLocationEnabled(true);
			geocodeSearch = new GeocodeSearch(context);
			geocodeSearch.setOnGeocodeSearchListener(this);
		}
	}

	/**
	 * Check location setting to determine the location request mode.
	 */
	private void checkLocationSettings() {
		int locationMode = 0;
		boolean networkEnabled = false;
		boolean gpsEnabled = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			// BATTERY_SAVING is network alone, SENSORS_ONLY is GPS alone and HIGH_ACCURACY is both.
			// If the setting cannot be read, locationMode stays 0, which is LOCATION_MODE_OFF.
			networkEnabled = locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
					|| locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			gpsEnabled = locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
					|| locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// On older systems the allowed-providers string lists the providers that are on, in
			// any order.
			networkEnabled = !TextUtils.isEmpty(locationProviders) && locationProviders.contains("network");
			gpsEnabled = !TextUtils.isEmpty(locationProviders) && locationProviders.contains("gps");
		}

		// The mode follows the providers the settings report as on: network when GPS is off, GPS
		// when network is off, and "lbs" when both are on.
		if (!gpsEnabled) {
			// With both providers off, the network mode is still requested. HIGH_ACCURACY reports
			// both providers, giving mode 3 ("lbs"), while "gps" alone in the older providers
			// string gives mode 1.
			requestLocation(modeNetwork);
		} else if (!networkEnabled) {
			requestLocation(modeGps);
		} else {
			requestLocation(modeLbs);
		}
	}

	/**
	 * Stop the location request.
	 */
	public void deactivate() {
		// Removes this listener, destroys the proxy and clears the field; a second call only logs
		// and clears the field again.
		Log.e("gg.com", "deactivate");
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/** Look up the address around the last known lat and lng. */
	public void requestAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(lastLatLng.latitude,
				lastLatLng.longitude);
		// Asks for addresses within a radius of 200 around the point, using the AMap coordinate
		// system; the answer arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_location, container,
				false);
		initMap();
		return rootView;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is handled as success; any other code, or a result without a formatted
		// address, leaves the map without a marker.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				String address = "";
				// The address text is shown only for "chs" and "cht"; other languages get a marker
				// with an empty snippet.
				if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {
					address = nearbyLabel
							+ result.getRegeocodeAddress().getFormatAddress();
				}
				Log.d("address", address);
				Log.d("coordinate", String.valueOf(lastLatLng.latitude) + ","
						+ String.valueOf(lastLatLng.longitude));
				showMarker(lastLatLng, address);
			}
		}
	}

	@Override
	public void run() {
		if (lastLocation == null) {
			Log.e("gg.com", "stop");
			// The message is fixed English text, not one of the labels loaded from preferences.
			Toast.makeText(context,
					"Failed to get location within 10 seconds. Stop the location request.",
					Toast.LENGTH_SHORT).show();
			deactivate();
		}
	}

}
