/*
 * Lists the signed-in user's clock-in records and filters them by a search keyword. onCreateView
 * reads labels and user details from preferences and opens the database. setupViews then wires the
 * search view, writes the greeting line and fills the list with the full history. filterHistory
 * swaps in a new adapter over either the full history or a search result, translating a month name
 * into its two-digit code first. The helper opened for each view is closed in onDestroyView.
 */
package com.wellenia.dianjiangtai.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import adapter.HistoryAdapter;

import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.ClockInRecord;
import com.wellenia.dianjiangtai.object.DatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryFragment extends Fragment {

	View rootView;
	Context context;
	private SearchView searchView;
	ListView historyList;
	/**
	 * Opened in initFromPreferences and shared by loadHistory and filterHistory until
	 * onDestroyView closes it.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private String fullName;
	private String userId;
	private String language;
	
	/**
	 * Month names as shown to the user; monthCode matches search keywords against them.
	 */
	private String januaryLabel;
	private String februaryLabel;
	private String marchLabel;
	private String aprilLabel;
	private String mayLabel;
	private String juneLabel;
	private String julyLabel;
	private String augustLabel;
	private String septemberLabel;
	private String octoberLabel;
	private String novemberLabel;
	private String decemberLabel;
	private String deleteLabel;
	private String doneLabel;
	private String okLabel;
	private String yesLabel;
	private String noLabel;
	private String successLabel;
	private String greeting;
	private String searchHint;
	private String historyLabel;
	private String noHistoryLabel;
	private String deleteHistoryTitle;
	private String deleteHistoryMessage;

	private void initFromPreferences(){
		
		this.context = getActivity().getApplicationContext();
		SharedPreferences general = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		SharedPreferences lang = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		
		januaryLabel = lang.getString("jan", getResources().getString(R.string.jan));
		februaryLabel = lang.getString("feb", getResources().getString(R.string.feb));
		marchLabel = lang.getString("mar", getResources().getString(R.string.mar));
		aprilLabel = lang.getString("apr", getResources().getString(R.string.apr));
		mayLabel = lang.getString("may", getResources().getString(R.string.may));
		juneLabel = lang.getString("jun", getResources().getString(R.string.jun));
		julyLabel = lang.getString("jul", getResources().getString(R.string.jul));
		augustLabel = lang.getString("aug", getResources().getString(R.string.aug));
		septemberLabel = lang.getString("sep", getResources().getString(R.string.sep));
		octoberLabel = lang.getString("oct", getResources().getString(R.string.oct));
		novemberLabel = lang.getString("nov", getResources().getString(R.string.nov));
		decemberLabel = lang.getString("dec", getResources().getString(R.string.dec));
		
		deleteLabel = lang.getString("delete", getResources().getString(R.string.action_delete));
		doneLabel = lang.getString("back", getResources().getString(R.string.action_done));
		okLabel = lang.getString("ok", getResources().getString(R.string.btn_ok));
		yesLabel = lang.getString("yes", getResources().getString(R.string.btn_yes));
		noLabel = lang.getString("no", getResources().getString(R.string.btn_no));
		successLabel = lang.getString("success", getResources().getString(R.string.success));
		greeting = lang.getString("hi", getResources().getString(R.string.hi));
		
		searchHint = lang.getString("history_search", getResources().getString(R.string.history_search));
		historyLabel = lang.getString("history", getResources().getString(R.string.history));
		noHistoryLabel = lang.getString("nohistory", getResources().getString(R.string.nohistory));
		
		deleteHistoryTitle = lang.getString("deletehistory", getResources().getString(R.string.deletehistory));
		deleteHistoryMessage = lang.getString("deletehistory_msg", getResources().getString(R.string.deletehistory_msg));
		
		// The pattern "\\\\r" is the regex \\r, which removes literal backslash-and-r character
		// pairs stored in the text, not carriage returns.
		greeting = greeting.replaceAll("\\\\r", "");

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		
		// userId and fullName default to empty strings, and language defaults to "en", when
		// nothing is saved.
		userId = general.getString("userid", "");
		fullName = general.getString("fullname", "");
		language = general.getString("language", "en");
	}

	/**
	 * Filter the history using the given keyword and display the filtered list.
	 * @param str The keyword.
	 */
	final void filterHistory(String str) {
		ArrayList<ClockInRecord> records;
		// An empty keyword restores the full history instead of running a search.
		if (str.length() > 0) {
			str = monthCode(str);
			records = dbHelper.searchHistory(database, userId, str);
		} else {
			records = dbHelper.getHistory(database, userId);
		}
		
		// A fresh adapter replaces the old one on every call; historyList must already have been
		// set by setupViews.
		HistoryAdapter filterAdapter = new HistoryAdapter(context, records);
		historyList.setAdapter(filterAdapter);
		filterAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Extract the month code from month name.
	 * @param str The month name.
	 * @return Month code.
	 */
	private String monthCode(String str){
		// Months are tried in calendar order and the first label containing the keyword wins,
		// ignoring case in the default locale. With labels "June" and "July", the keyword "ju"
		// returns "06" and never reaches July, while "uly" returns "07".
		if(januaryLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "01";
		} else if(februaryLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "02";
		} else if(marchLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "03";
		}  else if(aprilLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "04";
		}  else if(mayLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "05";
		}  else if(juneLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "06";
		}  else if(julyLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "07";
		}  else if(augustLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "08";
		}  else if(septemberLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "09";
		}  else if(octoberLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "10";
		} else if(novemberLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "11";
		}  else if(decemberLabel.toLowerCase(Locale.getDefault()).contains(str.toLowerCase(Locale.getDefault()))){
			str = "12";
		}
		// A keyword that matches no label, such as "15", is returned unchanged and searched as
		// typed.
		return str;
	}
	
	/** Set up the search view, the user label and the history list. */
	private void setupViews() {

		searchView = (SearchView) rootView.findViewById(R.id.sv_history);
		searchView.setOnCloseListener(new HistoryCloseListener(this));
		searchView.setQueryHint(searchHint);
		searchView.setOnQueryTextListener(new HistoryQueryTextListener(this));
		
		TextView name = (TextView) rootView.findViewById(R.id.tv_history_user);
		// For Arabic the line is right-aligned and its parts are reversed, ID first and greeting
		// last; otherwise it reads greeting, name, then "(ID: ...)". With greeting "Hi ", name "X"
		// and ID "7", the default form reads "Hi X (ID: 7)".
		if(language.equalsIgnoreCase("ar")){
			name.setGravity(Gravity.RIGHT);
			name.setText("("+userId+": ID) "+fullName+" "+greeting);
		} else {
			name.setText(greeting+fullName+" (ID: "+userId+")");
		}
		
		// The list starts with every record for userId, loaded before any search is made.
		HistoryAdapter adapter = new HistoryAdapter(context, loadHistory());
		historyList = (ListView) rootView.findViewById(R.id.list_history);
		historyList.setAdapter(adapter);
	}

	/** Load the history from database. */
	final ArrayList<ClockInRecord> loadHistory() {
		// Reads all records for the current userId through the shared helper and its open
		// database.
		return dbHelper.getHistory(database, userId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must be inflated before setupViews, which finds every widget through
		// rootView.
		rootView = inflater.inflate(R.layout.activity_history, container, false);
		initFromPreferences();
		setupViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView opens a new helper each time, so each view closes its own.
		dbHelper.close();
	}
	
}
