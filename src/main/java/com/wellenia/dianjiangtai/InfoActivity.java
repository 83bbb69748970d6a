/*
 * Screen that shows one of two localized texts in a scrollable view, chosen by the boolean
 * "isOffline" extra in the launching intent, and has a single done action that closes it. onCreate
 * reads the done label and calls invalidateOptionsMenu. onPrepareOptionsMenu then puts the label
 * on the item saved by onCreateOptionsMenu.
 */
package com.wellenia.dianjiangtai;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class InfoActivity extends Activity {

	TextView textView;
	Menu menu;
	/**
	 * Stays empty until onCreate reads it from the language store.
	 */
	String doneLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		textView = (TextView) findViewById(R.id.tv_info);

		SharedPreferences sharedPreferencesLanguage = getSharedPreferences(
				"DianJiangTai_Language", MODE_PRIVATE);
		doneLabel = sharedPreferencesLanguage.getString("done", getResources()
				.getString(R.string.action_done));

		// getExtras returns null for an intent without extras, so the launcher must supply a
		// bundle. A bundle without "isOffline" reads as false and shows the settings info.
		Bundle bundle = getIntent().getExtras();
		boolean isOfflineUserGuide = bundle.getBoolean("isOffline");
		String text = "";

		if (isOfflineUserGuide) {
			// Both texts fall back to the bundled home text resource when their key is missing.
			text = sharedPreferencesLanguage.getString("offline_userguide",
					getResources().getString(R.string.home_text));
		} else {
			text = sharedPreferencesLanguage.getString("settingsinfo",
					getResources().getString(R.string.home_text));
		}

		// Converts literal backslash-n sequences in the stored text into real line breaks.
		text = text.replaceAll("\\\\n", "\\\n");

		textView.setText(text);
		textView.setMovementMethod(new ScrollingMovementMethod());

		// Makes the system call onPrepareOptionsMenu, which sets the done label.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;

		switch (item.getItemId()) {
		case R.id.info_action_done:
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
		MenuItem itemDone = this.menu.findItem(R.id.info_action_done);
		itemDone.setTitle(doneLabel);

		return super.onPrepareOptionsMenu(menu);
	}

}
