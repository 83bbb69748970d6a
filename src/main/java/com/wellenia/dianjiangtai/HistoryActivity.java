/*
 * Shows the signed-in user's history list from the local database, lets the user narrow it by
 * month, and offers clearing it through a confirmation dialog. onCreate calls loadPreferences
 * before setupViews, because setupViews needs the localized labels, the open database and the
 * stored user id, name and language that loadPreferences fills in. refreshList rebuilds the list
 * for a search text, and toMonthCode first turns a month name into a two-digit code.
 * invalidateOptionsMenu in onCreate makes onPrepareOptionsMenu apply the localized menu titles,
 * and onDestroy closes the database helper.
 */
package com.wellenia.dianjiangtai;

import adapter.HistoryAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.wellenia.dianjiangtai.object.DatabaseHelper;

import java.util.ArrayList;

public class HistoryActivity extends Activity {

	/**
	 * Opened in loadPreferences and shared by refreshList and queryHistory, so neither may run
	 * before loadPreferences; the helper is closed in onDestroy.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	private SearchView searchView;
	private ListView listView;
	private Menu menu;

	String okLabel, successLabel, deleteHistoryTitle, userId;
	private String deleteLabel, backLabel, greeting, yesLabel, noLabel,
			historyLabel, noHistoryLabel, deleteHistoryMessage, janLabel,
			febLabel, marLabel, aprLabel, mayLabel, junLabel, julLabel,
			augLabel, sepLabel, octLabel, novLabel, decLabel, searchHint,
			language, fullName;

	Context context = this;

	private void loadPreferences() {
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);

		// Each label comes from the language store first and falls back to the bundled string
		// resource when its key is absent.
		SharedPreferences sharedPreferencesLanguage = getSharedPreferences(
				"DianJiangTai_Language", MODE_PRIVATE);
		janLabel = sharedPreferencesLanguage.getString("jan", getResources()
				.getString(R.string.jan));
		febLabel = sharedPreferencesLanguage.getString("feb", getResources()
				.getString(R.string.feb));
		marLabel = sharedPreferencesLanguage.getString("mar", getResources()
				.getString(R.string.mar));
		aprLabel = sharedPreferencesLanguage.getString("apr", getResources()
				.getString(R.string.apr));
		mayLabel = sharedPreferencesLanguage.getString("may", getResources()
				.getString(R.string.may));
		junLabel = sharedPreferencesLanguage.getString("jun", getResources()
				.getString(R.string.jun));
		julLabel = sharedPreferencesLanguage.getString("jul", getResources()
				.getString(R.string.jul));
		augLabel = sharedPreferencesLanguage.getString("aug", getResources()
				.getString(R.string.aug));
		sepLabel = sharedPreferencesLanguage.getString("sep", getResources()
				.getString(R.string.sep));
		octLabel = sharedPreferencesLanguage.getString("oct", getResources()
				.getString(R.string.oct));
		novLabel = sharedPreferencesLanguage.getString("nov", getResources()
				.getString(R.string.nov));
		decLabel = sharedPreferencesLanguage.getString("dec", getResources()
				.getString(R.string.dec));
		deleteLabel = sharedPreferencesLanguage.getString("delete",
				getResources().getString(R.string.action_delete));
		backLabel = sharedPreferencesLanguage.getString("back", getResources()
				.getString(R.string.action_done));
		okLabel = sharedPreferencesLanguage.getString("ok", getResources()
				.getString(R.string.btn_ok));
		yesLabel = sharedPreferencesLanguage.getString("yes", getResources()
				.getString(R.string.btn_yes));
		noLabel = sharedPreferencesLanguage.getString("no", getResources()
				.getString(R.string.btn_no));
		successLabel = sharedPreferencesLanguage.getString("success",
				getResources().getString(R.string.success));
		greeting = sharedPreferencesLanguage.getString("hi", getResources()
				.getString(R.string.hi));
		searchHint = sharedPreferencesLanguage.getString("history_search",
				getResources().getString(R.string.history_search));
		historyLabel = sharedPreferencesLanguage.getString("history",
				getResources().getString(R.string.history));
		noHistoryLabel = sharedPreferencesLanguage.getString("nohistory",
				getResources().getString(R.string.nohistory));
		deleteHistoryTitle = sharedPreferencesLanguage.getString(
				"deletehistory", getResources().getString(
						R.string.deletehistory));
		deleteHistoryMessage = sharedPreferencesLanguage.getString(
				"deletehistory_msg", getResources().getString(
						R.string.deletehistory_msg));

		// The pattern matches a literal backslash followed by "r", not a carriage return, so
		// stored escape text such as "Hi\r" becomes "Hi".
		greeting = greeting.replaceAll("\\\\r", "");

		// Opening the database here is the reason setupViews and refreshList must follow this
		// method.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"DianJiangTai", MODE_PRIVATE);
		// An absent user id becomes an empty string, and an absent language becomes "chs".
		userId = sharedPreferences.getString("userid", "");
		fullName = sharedPreferences.getString("fullname", "");
		language = sharedPreferences.getString("language", "chs");
	}

	/**
	 * Non-empty text is searched as a month code, while empty text shows the full history. Each
	 * call builds a new adapter, and text must not be null because length() is called on it.
	 */
	final void refreshList(String text) {
		ArrayList list = new ArrayList();

		if (text.length() > 0) {
			list = dbHelper.searchHistory(database, userId, toMonthCode(text));
		} else {
			list = dbHelper.getHistory(database, userId);
		}

		HistoryAdapter historyAdapter = new HistoryAdapter(context, list);
		listView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks, from January to December, whether the typed text is a substring of each localized
	 * month label, and returns the code of the first match. With labels "June" and "July", "Ju"
	 * yields "06" because June is checked first. Text matching no label is returned unchanged, so
	 * a typed "03" is searched as is.
	 */
	private String toMonthCode(String text) {
		if (janLabel.contains(text))
			return "01";
		else if (febLabel.contains(text))
			return "02";
		else if (marLabel.contains(text))
			return "03";
		else if (aprLabel.contains(text))
			return "04";
		else if (mayLabel.contains(text))
			return "05";
		else if (junLabel.contains(text))
			return "06";
		else if (julLabel.contains(text))
			return "07";
		else if (augLabel.contains(text))
			return "08";
		else if (sepLabel.contains(text))
			return "09";
		else if (octLabel.contains(text))
			return "10";
		else if (novLabel.contains(text))
			return "11";
		else if (decLabel.contains(text))
			return "12";
		else
			return text;
	}

	/**
	 * The positive button hands this activity to HistoryClearListener. The negative button has no
	 * listener and only dismisses the dialog.
	 */
	final void showDeleteDialog() {
		new AlertDialog.Builder(context)
				.setTitle(deleteHistoryTitle)
				.setMessage(deleteHistoryMessage)
				.setPositiveButton(yesLabel,
						new HistoryClearListener(HistoryActivity.this))
				.setNegativeButton(noLabel, null).show();
	}

	/**
	 * Reads searchHint, language, userId, fullName and greeting, so it must run after
	 * loadPreferences.
	 */
	private void setupViews() {
		searchView = (SearchView) findViewById(R.id.sv_history);
		searchView.setQueryHint(searchHint);
		searchView.setOnQueryTextListener(new HistorySearchListener(this));

		Button backButton = (Button) findViewById(R.id.btn_history_back);
		backButton.setOnClickListener(new HistoryBackListener(this));

		Button deleteButton = (Button) findViewById(R.id.btn_history_delete);
		deleteButton.setOnClickListener(new HistoryDeleteClickListener(this));

		TextView historyName = (TextView) findViewById(R.id.tv_history_user);

		// For Arabic the line is right-aligned and its parts are reversed. Otherwise greeting
		// "Hello, ", name "Lee" and id "7" give "Hello, Lee (ID: 7)".
		if (language.equalsIgnoreCase("ar")) {
			historyName.setGravity(Gravity.RIGHT);
			historyName.setText("(" + userId + ": ID) " + fullName + " "
					+ greeting);
		} else {
			historyName.setText(greeting + fullName + " (ID: " + userId + ")");
		}

		// The first list always shows the full, unfiltered history.
		HistoryAdapter historyAdapter = new HistoryAdapter(context,
				queryHistory());

		listView = (ListView) findViewById(R.id.list_history);
		listView.setAdapter(historyAdapter);
	}

	private ArrayList queryHistory() {
		return dbHelper.getHistory(database, userId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		loadPreferences();
		setupViews();
		// Makes the system call onPrepareOptionsMenu again, which sets the localized titles.
		invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored so that onPrepareOptionsMenu can find the items through this.menu.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;

		// Delete opens the confirmation dialog and done closes the screen. Any other item goes to
		// the superclass, and its result is returned.
		switch (item.getItemId()) {
		case R.id.history_action_delete:
			showDeleteDialog();
			isDone = true;
			break;
		case R.id.history_action_done:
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
		// Uses the menu saved in onCreateOptionsMenu, so that method must have run first.
		MenuItem itemDelete = this.menu
				.findItem(R.id.history_action_delete);
		MenuItem itemDone = this.menu.findItem(R.id.history_action_done);

		itemDelete.setTitle(deleteLabel);
		itemDone.setTitle(backLabel);

		return super.onPrepareOptionsMenu(menu);
	}

}
