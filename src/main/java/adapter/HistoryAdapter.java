/*
 * Shows clock-in records as list rows of date, time and location, with weekday, month and N/A
 * texts translated through labels read from the language preference file at construction. Each row
 * parses the record's pipe-separated date-time and builds the date in one of three orders picked
 * by the date preference. The location is passed through the same translation, so an N/A location
 * is replaced. Language and date order are re-read from the settings file for every row.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.ClockInRecord;

import java.util.ArrayList;
import java.util.Calendar;

public class HistoryAdapter extends ArrayAdapter {
	
	private final Context context;
	private final ArrayList items;
	// translation
	private String sundayLabel;
	private String mondayLabel;
	private String tuesdayLabel;
	private String wednesdayLabel;
	private String thursdayLabel;
	private String fridayLabel;
	private String saturdayLabel;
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
	private String naMessage;
	
	public HistoryAdapter(Context context, ArrayList objects) {
		super(context, R.layout.listitem_history, objects);
		this.context = context;
		items = objects;	
		
		loadLabels();
	}
	
	/**
	 * Matches English weekday and month names and N/A case-insensitively and swaps in the loaded
	 * label; any other text is returned unchanged. The month comes from DateFormat in the device
	 * locale, so only English month names get translated.
	 */
	private String localize(String originalStr) {
		if (originalStr.equalsIgnoreCase("Sunday"))
			originalStr = sundayLabel;
		else if (originalStr.equalsIgnoreCase("Monday"))
			originalStr = mondayLabel;
		else if (originalStr.equalsIgnoreCase("Tuesday"))
			originalStr = tuesdayLabel;
		else if (originalStr.equalsIgnoreCase("Wednesday"))
			originalStr = wednesdayLabel;
		else if (originalStr.equalsIgnoreCase("Thursday"))
			originalStr = thursdayLabel;
		else if (originalStr.equalsIgnoreCase("Friday"))
			originalStr = fridayLabel;
		else if (originalStr.equalsIgnoreCase("Saturday"))
			originalStr = saturdayLabel;
		else if (originalStr.equalsIgnoreCase("January"))
			originalStr = januaryLabel;
		else if (originalStr.equalsIgnoreCase("February"))
			originalStr = februaryLabel;
		else if (originalStr.equalsIgnoreCase("March"))
			originalStr = marchLabel;
		else if (originalStr.equalsIgnoreCase("April"))
			originalStr = aprilLabel;
		else if (originalStr.equalsIgnoreCase("May"))
			originalStr = mayLabel;
		else if (originalStr.equalsIgnoreCase("June"))
			originalStr = juneLabel;
		else if (originalStr.equalsIgnoreCase("July"))
			originalStr = julyLabel;
		else if (originalStr.equalsIgnoreCase("August"))
			originalStr = augustLabel;
		else if (originalStr.equalsIgnoreCase("September"))
			originalStr = septemberLabel;
		else if (originalStr.equalsIgnoreCase("October"))
			originalStr = octoberLabel;
		else if (originalStr.equalsIgnoreCase("November"))
			originalStr = novemberLabel;
		else if (originalStr.equalsIgnoreCase("December"))
			originalStr = decemberLabel;
		else if (originalStr.equalsIgnoreCase("N/A"))
			originalStr = naMessage;
		
		return originalStr;		
	}
	
	/**
	 * Each label comes from the language preference file under a short key, falling back to the
	 * bundled string resource; N/A maps to the geolocation message.
	 */
	private void loadLabels() {
		SharedPreferences cur_language = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		sundayLabel = cur_language.getString("sun", context.getResources().getString(R.string.sun));
		mondayLabel = cur_language.getString("mon", context.getResources().getString(R.string.mon));
		tuesdayLabel = cur_language.getString("tue", context.getResources().getString(R.string.tue));
		wednesdayLabel = cur_language.getString("wed", context.getResources().getString(R.string.wed));
		thursdayLabel = cur_language.getString("thu", context.getResources().getString(R.string.thu));
		fridayLabel = cur_language.getString("fri", context.getResources().getString(R.string.fri));
		saturdayLabel = cur_language.getString("sat", context.getResources().getString(R.string.sat));
		januaryLabel = cur_language.getString("jan", context.getResources().getString(R.string.jan));
		februaryLabel = cur_language.getString("feb", context.getResources().getString(R.string.feb));
		marchLabel = cur_language.getString("mar", context.getResources().getString(R.string.mar));
		aprilLabel = cur_language.getString("apr", context.getResources().getString(R.string.apr));
		mayLabel = cur_language.getString("may", context.getResources().getString(R.string.may));
		juneLabel = cur_language.getString("jun", context.getResources().getString(R.string.jun));
		julyLabel = cur_language.getString("jul", context.getResources().getString(R.string.jul));
		augustLabel = cur_language.getString("aug", context.getResources().getString(R.string.aug));
		septemberLabel = cur_language.getString("sep", context.getResources().getString(R.string.sep));
		octoberLabel = cur_language.getString("oct", context.getResources().getString(R.string.oct));
		novemberLabel = cur_language.getString("nov", context.getResources().getString(R.string.nov));
		decemberLabel = cur_language.getString("dec", context.getResources().getString(R.string.dec));
		
		naMessage = cur_language.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));
	}

	/**
	 * A fresh row is inflated on every call and convertView is ignored, so no state carries over
	 * between rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.listitem_history, parent, false);
		TextView timeTxt = (TextView) rowView.findViewById(R.id.tv_listitem_time);
		TextView dateTxt = (TextView) rowView.findViewById(R.id.tv_listitem_date);
		TextView locationTxt = (TextView) rowView.findViewById(R.id.tv_listitem_location);	
		
		ClockInRecord clockInRecord = (ClockInRecord) items.get(position);	
		
		// year|month|day|hour|minute|second
		String[] arr = clockInRecord.getDateTime().split("\\|");		
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so a stored month of 3 becomes index 2, March; the time of
		// day stays at the current time, but only date fields are formatted.
		cal.set(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) - 1, Integer.parseInt(arr[2]));
		String date = String.valueOf(android.text.format.DateFormat.format("dd", cal));
		String month = localize(String.valueOf(android.text.format.DateFormat.format("MMMM", cal)));
		String year = String.valueOf(android.text.format.DateFormat.format("yyyy", cal));
		
		// load date format
		SharedPreferences pref = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		// Date order setting: 0 gives month day, year; 1 gives day month, year; any other value
		// gives year month, day; a missing setting counts as 0.
		String df = pref.getString("date", "0");
		if (df.equalsIgnoreCase("0"))
			dateTxt.setText(month + " " + date + ", " + year);
		else if (df.equalsIgnoreCase("1"))
			dateTxt.setText(date + " " + month + ", " + year);
		else
			dateTxt.setText(year + " " + month + ", " + date);
		// Time fields are joined exactly as stored, with no padding added.
		timeTxt.setText(arr[3] + ":" + arr[4] + ":" + arr[5]);
		// Locations pass through localize, so an N/A location shows the geolocation message.
		locationTxt.setText(localize(clockInRecord.getLocation()));
		
		// load language preference
		String language = pref.getString("language", "chs");
		// Arabic right-aligns the location only; date and time keep the layout's alignment.
		if (language.equalsIgnoreCase("ar"))
			locationTxt.setGravity(Gravity.RIGHT);
		
		rowView.setBackgroundColor(Color.parseColor("#305359"));
		
		return rowView;
	}

}
