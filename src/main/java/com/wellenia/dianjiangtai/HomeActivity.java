/*
 * Fragment page that shows the localized home text in a scrollable view. onCreateView inflates the
 * layout and calls refreshContent, which registers this fragment's tag with the hosting
 * MainPagerActivity under "home" and then loads the text. The page-selection callbacks do nothing.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellenia.dianjiangtai.object.PageSelectionCallback;

public class HomeActivity extends Fragment implements PageSelectionCallback {

	View rootView;
	TextView textView;

	private void loadHomeText() {
		SharedPreferences sharedPreferencesLanguage = getActivity()
				.getApplicationContext().getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		String text = sharedPreferencesLanguage.getString("home_text",
				getResources().getString(R.string.home_text));
		// Turns a stored literal backslash-n into a real line break, so "A\nB" in the store shows
		// as two lines.
		text = text.replaceAll("\\\\n", "\\\n");
		
		textView.setText(text);
		// Lets the text scroll inside the view when it is taller than the view.
		textView.setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Casts the host to MainPagerActivity, so the fragment must live there. rootView must already
	 * be inflated, so this can only run after onCreateView.
	 */
	public void refreshContent() {
		((MainPagerActivity) getActivity()).setFragmentTag("home",
				getTag());
		
		textView = (TextView) rootView.findViewById(R.id.tv_home);
		loadHomeText();
	}

	@Override
	public void onPageDeselected() {
	}

	@Override
	public void onPageSelected() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		refreshContent();

		return rootView;
	}

}
