package com.wellenia.dianjiangtai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment containing a simple view.
 */
public class MainPagerActivity$PlaceholderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A bare layout with no behaviour of its own.
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		return rootView;
	}
}
