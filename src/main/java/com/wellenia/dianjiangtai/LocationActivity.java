/*
 * Reads the device position through GPSLocation when the screen is created and, when both
 * coordinates are non-zero and reverse geocoding does not fail, passes them to the LocationPoint
 * constructor. getAddress builds a comma-separated address from the first Geocoder result, and
 * shows an alert dialog and returns null when the lookup throws an IOException. The done action
 * and back button take their labels from the language store, with bundled resources as fallback.
 */
package com.wellenia.dianjiangtai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.wellenia.dianjiangtai.object.GPSLocation;
import com.wellenia.dianjiangtai.object.LocationPoint;

import java.io.IOException;
import java.util.List;

public class LocationActivity extends Activity {

	private Menu menu;
	private String doneLabel, backLabel;

	/**
	 * Returns null on an I/O failure, an empty string when no address is found, and otherwise the
	 * joined address. showLocation treats only null as failure.
	 */
	private String getAddress(double latitude, double longitude) {
		String address = "";
		Geocoder geocoder = new Geocoder(this);
		List<Address> addresses;

		try {
			// Asks for at most one result, and only the first one (index 0) is used.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No respond from your device's I/O.");
			builder.setMessage("Please restart your device and then try again.");
			builder.setPositiveButton("OK", null);
			builder.show();
			return null;
		}

		if (addresses.size() > 0) {
			int index = 0;
			String roadName = "";
			String city = "";
			String country = "";
			String postcode = "";

			// Road and city parts are included only when non-null and non-empty, each followed by
			// ", ". Postcode and admin area are always appended. Road "Main St", city line
			// "Springfield", postcode "12345" and area "State" give "Main St, Springfield, 12345,
			// State".
			if (addresses.get(index).getThoroughfare() != null
					&& addresses.get(index).getThoroughfare().length() > 0) {
				roadName = addresses.get(index).getThoroughfare() + ", ";
			}

			if (addresses.get(index).getAddressLine(1) != null
					&& addresses.get(index).getAddressLine(1).length() > 0) {
				city = addresses.get(index).getAddressLine(1) + ", ";
			}

			postcode = addresses.get(index).getPostalCode() + ", ";
			country = addresses.get(index).getAdminArea();

			address = roadName + city + postcode + country;
		}

		return address;
	}

	private void showLocation() {
		GPSLocation gpsLocation = new GPSLocation(this);
		// Both coordinates stay 0 when no location can be read, which sends the flow into the zero
		// branch below.
		double latitude = 0, longitude = 0;

		// Check if GPS enabled
		if (gpsLocation.canGetLocation()) {
			latitude = gpsLocation.getLatitude();
			longitude = gpsLocation.getLongitude();
		}

		// A zero in either coordinate counts as no fix and is only logged. getAddress serves here
		// as a check, and its string is not kept.
		if ((latitude == 0) || (longitude == 0)) {
			Log.d("Location Coordinate", "zero");
		} else if (getAddress(latitude, longitude) != null) {
			new LocationPoint(latitude, longitude);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		SharedPreferences sharedPreferencesLanguage = getSharedPreferences(
				"DianJiangTai_Language", MODE_PRIVATE);
		doneLabel = sharedPreferencesLanguage.getString("done", getResources()
				.getString(R.string.action_done));
		backLabel = sharedPreferencesLanguage.getString("back", getResources()
				.getString(R.string.action_back));

		Button backButton = (Button) findViewById(R.id.btn_location_back);
		backButton.setText(backLabel);

		// Makes the system call onPrepareOptionsMenu, which sets the done label.
		invalidateOptionsMenu();

		showLocation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;

		switch (item.getItemId()) {
		case R.id.location_action_done:
			finish();
			isDone = true;
			break;
		default:
			isDone = super.onOptionsItemSelected(item);
		}
		return isDone;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Relies on the menu saved in onCreateOptionsMenu.
		MenuItem itemDone = this.menu.findItem(R.id.location_action_done);
		itemDone.setTitle(doneLabel);

		return super.onPrepareOptionsMenu(menu);
	}

}
