/*
 * Shows one address as a marker with an info window on a map centred at given coordinates. The
 * caller sets latLng and address before the view is created. onCreateView then loads the
 * back-button label, attaches a child map fragment and, once that fragment is found, places the
 * marker on its map. Labels come from the language preferences, with string resources as fallback.
 */
package com.wellenia.dianjiangtai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.wellenia.dianjiangtai.R;

public class AddressFragment extends Fragment {

	/**
	 * Both must be set before onCreateView runs, since showAddressMarker uses them directly.
	 */
	public String address;
	public LatLng latLng;
	private View rootView;
	private Context context;
	private AMap map;

	private String doneLabel;
	private String backLabel;
	private String addressLabel;

	/**
	 * Initialise views and data.
	 */
	private void initViews() {
		context = getActivity().getApplicationContext();
		SharedPreferences lang = context.getSharedPreferences(
				"DianJiangTai_Language", Context.MODE_PRIVATE);
		doneLabel = lang.getString("done", getResources().getString(
				R.string.action_done));
		backLabel = lang.getString("back", getResources().getString(
				R.string.action_back));
		addressLabel = lang.getString("address", getResources().getString(
				R.string.address));

		Button backButton = (Button) rootView
				.findViewById(R.id.btn_location_back);
		backButton.setText(backLabel);

		// The child map fragment is attached only once this view exists; until then its map takes
		// the context from here.
		try {
			MapsInitializer.initialize(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		getChildFragmentManager().beginTransaction().add(R.id.map_clockin, new SupportMapFragment()).commit();
		// Runs the add at once so that findFragmentById on the next line can see the new map
		// fragment.
		getChildFragmentManager().executePendingTransactions();
		SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map_clockin);
		if (mapFrag != null) {
			map = mapFrag.getMap();
			showAddressMarker();
		}
	}
	
	private void showAddressMarker() {
		// The camera moves to the point at zoom 16 before the marker is added.
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
		map.animateCamera(cu);

		Marker locMark = map.addMarker(new MarkerOptions().position(latLng)
				.title(addressLabel).snippet(address)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

		// The info window with the address snippet opens only when the map returned a marker.
		if (locMark != null) {
			locMark.showInfoWindow();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_location, container,
				false);
		initViews();
		return rootView;
	}

}
