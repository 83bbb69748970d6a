/*
 * Hosts one screen of content under a title bar, choosing what to show from the launching intent's
 * "parent" extra: a clock-in history or location map, a notification title, or a staff address
 * map. onCreate runs setup in a fixed order: preferences and context first, then localized
 * strings, then views, then the database, and only then the intent. That order matters because
 * handleIntent writes titles into the views and showAddress reads saved coordinates. Each screen
 * is a fragment swapped into the single R.id.frame_subcontent container, so showing one replaces
 * the one before it. The database helper opened in initDatabase is closed in onDestroy.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.wellenia.dianjiangtai.fragment.AddressFragment;
import com.wellenia.dianjiangtai.fragment.HistoryFragment;
import com.wellenia.dianjiangtai.fragment.LocationFragment;
import com.wellenia.dianjiangtai.object.DatabaseHelper;

public class SubContentActivity extends FragmentActivity {

	/**
	 * Set to this activity in initPreferences; initDatabase and showDeleteDialog depend on it
	 * being set first.
	 */
	Context context;
	private TextView titleView;
	private ImageView backButton;
	private ImageView optionButton;

	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	/**
	 * Titles and dialog texts are filled by loadStrings from the language preferences, each
	 * falling back to the bundled string resource when its key is absent.
	 */
	private String locationTitle;
	private String historyTitle;
	private String staffTitle;
	private String notificationTitle;
	private String addressTitle;
	
	
	String deleteHistoryTitle;
	private String deleteHistoryMessage;
	private String yesText;
	private String noText;
	String okText;
	String successText;
	/**
	 * Read from the "userid" preference in initDatabase; it is an empty string when none is saved.
	 */
	String userId;

	private SharedPreferences prefs;
	private SharedPreferences languagePrefs;

	/**
	 * Initialise preferences.
	 */
	private void initPreferences() {
		context = this;
		prefs = context.getSharedPreferences("DianJiangTai", MODE_PRIVATE);
		languagePrefs = context.getSharedPreferences("DianJiangTai_Language", MODE_PRIVATE);
		// Keeps the soft keyboard hidden whenever this window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Extract data from intent.
	 * 
	 * @param intent
	 *            The intent's content.
	 */
	private void handleIntent(Intent intent) {
		String parent = intent.getStringExtra("parent");
		// The "parent" extra is required: without it parent is null and the comparison throws.
		// Matching ignores case, so "MobileClockIn" also selects this branch.
		if (parent.equalsIgnoreCase("mobileclockin")) {
			// A missing "selection" defaults to 1, the location map; values other than 0 and 1
			// show no fragment and leave the title unchanged.
			int selection = intent.getIntExtra("selection", 1);
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction();
			switch (selection) {
			case 0:
				HistoryFragment history = new HistoryFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame_subcontent, history).commit();
				titleView.setText(historyTitle);
				// The option button starts invisible from initViews and is made visible only for
				// the history screen.
				optionButton.setVisibility(View.VISIBLE);
				optionButton.setOnClickListener(new HistoryOptionClickListener(this));
				break;
			case 1:
				showLocationFragment();
				break;
			}
		} else if (parent.equalsIgnoreCase("notification")) {
			titleView.setText(notificationTitle);
		} else if (parent.equalsIgnoreCase("staffcontact")) {
			getIntent();
			String staffAddress = intent.getStringExtra("staffaddress");
			showAddress(staffAddress);
		}
	}
	
	/**
	 * Shows the given address on a map centred at the coordinates last saved under "current_lat"
	 * and "current_lng".
	 */
	private void showAddress(String address){
		Log.d("staffaddress", address);
		FragmentManager fm = getSupportFragmentManager();

		// Missing coordinates default to "0.00", giving LatLng(0, 0); a saved value that is not a
		// number makes parseDouble throw NumberFormatException.
		String latStr = prefs.getString("current_lat", "0.00");
		String lngStr = prefs.getString("current_lng", "0.00");
		double lat = Double.parseDouble(latStr);
		double lng = Double.parseDouble(lngStr);
		LatLng latLng = new LatLng(lat, lng);

		AddressFragment addressFrag = new AddressFragment();
		// The fragment reads these public fields when it builds its view, so they are set here
		// before the transaction is committed.
		addressFrag.latLng = latLng;
		addressFrag.address = address;
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_subcontent, addressFrag).commit();
		titleView.setText(addressTitle);
	}
	
	/**
	 * Get strings from language preferences.
	 */
	private void loadStrings() {
		locationTitle = languagePrefs.getString("location", getResources()
				.getString(R.string.btn_location));
		historyTitle = languagePrefs.getString("history", getResources()
				.getString(R.string.btn_history));
		addressTitle = languagePrefs.getString("address", getResources()
				.getString(R.string.address));
		staffTitle = languagePrefs.getString("location", getResources()
				.getString(R.string.title_activity_staff));
		deleteHistoryTitle = languagePrefs.getString("deletehistory",
				getResources().getString(R.string.deletehistory));
		deleteHistoryMessage = languagePrefs.getString("deletehistory_msg",
				getResources().getString(R.string.deletehistory_msg));
		okText = languagePrefs.getString("ok", getResources().getString(
				R.string.btn_ok));
		yesText = languagePrefs.getString("yes", getResources().getString(
				R.string.btn_yes));
		noText = languagePrefs.getString("no", getResources().getString(
				R.string.btn_no));
		successText = languagePrefs.getString("success", getResources()
				.getString(R.string.success));
		
		notificationTitle = languagePrefs.getString("notification", getResources()
				.getString(R.string.notification));
	}

	/** Initialise database. */
	private void initDatabase() {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		SharedPreferences prefs = context.getSharedPreferences("DianJiangTai",
				MODE_PRIVATE);
		userId = prefs.getString("userid", "");
	}

	/**
	 * Initialise views.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_subcontent_title);

		backButton = (ImageView) findViewById(R.id.img_subcontent_back);
		backButton.setOnClickListener(new BackClickListener(this));

		optionButton = (ImageView) findViewById(R.id.img_subcontent_option);
		optionButton.setVisibility(View.INVISIBLE);

	}

	/**
	 * Show location fragment.
	 */
	private void showLocationFragment() {
		FragmentManager fm = getSupportFragmentManager();
		LocationFragment locationFrag = new LocationFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_subcontent, locationFrag).commit();
		titleView.setText(locationTitle);
	}

	/** Show delete dialog. */
	final void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setTitle(deleteHistoryTitle)
				.setMessage(deleteHistoryMessage)
				.setPositiveButton(yesText,
						new DeleteHistoryClickListener(this))
				.setNegativeButton(noText, null).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subcontent);

		initPreferences();
		loadStrings();
		initViews();
		initDatabase();
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in initDatabase.
		dbHelper.close();
	}

}
