/*
 * Shows a list of AttendanceDay records as an expandable list. Each day is a group header with its
 * summary times and hours, and expanding it reveals exactly one detail row with check-in,
 * check-out and six meal and overtime in/out pairs. The constructor stores the list and reads the
 * language code and all localized labels from shared preferences once, so later preference changes
 * need a new adapter. Both row builders pass each value through formatCellValue and colour the row
 * by day type, with today's date overriding that colour.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.AttendanceDay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttendanceExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Raw list of AttendanceDay objects; a group position indexes it directly, and the adapter
	 * itself never changes it.
	 */
	private List items;
	
	/**
	 * Localized day-type names; a day's type text (details index 3) is compared case-insensitively
	 * with these to pick the row background.
	 */
	private String restDayLabel;
	private String holidayLabel;
	private String offDayLabel;
	
	private String inLabel;
	private String outLabel;
	private String workHoursLabel;
	private String otHoursLabel;
	private String shortHoursLabel;
	private String diffOtHoursLabel;
	private String breakfastLabel;
	private String lunchLabel;
	private String teatimeLabel;
	private String dinnerLabel;
	private String supperLabel;
	private String otLabel;
	
	/**
	 * Shown in place of cells that read N/A, null or empty.
	 */
	private String naLabel;

    /**
     * Language code, defaulting to chs; only the value ar changes the layouts and the colon
     * placement.
     */
    private String language;

    /**
     * Turns a raw cell into the text shown after its label. Placeholders become naLabel. In Arabic
     * a real value gets a trailing colon and otherwise a leading one, so "08:30" gives "08:30 :"
     * in Arabic and ": 08:30" elsewhere, while "null" gives ": " plus naLabel in every language.
     * cellValue must be non-null, since equalsIgnoreCase is called on it.
     */
    private String formatCellValue(String cellValue) {
        String value = cellValue;
        // Check if cell is 'N/A'/'null'/'' and replace it with localized message
        if (cellValue.equalsIgnoreCase("N/A") || cellValue.equalsIgnoreCase("null") || cellValue.isEmpty())
            value = naLabel;

        // Reformat the string for proper orientation when enumerating (bullets etc.) for Arabic
        if (language.equalsIgnoreCase("ar") && value.equalsIgnoreCase(cellValue))
            value = value + " :";
        else
            value = ": " + value;

        return value;
    }
	
	/**
	 * values must hold AttendanceDay objects, because both row builders cast the list elements to
	 * that type.
	 */
	public AttendanceExpandableAdapter(Context c, List values) {
		context = c;
		items = values;
		loadLabels();
	}
	
	private void loadLabels() {
		// Two preference files are read: the settings file supplies the language, and the language
		// file supplies label texts under short keys, each falling back to the bundled string
		// resource when its key is absent.
		SharedPreferences pref = context.getSharedPreferences(
				"DianJiangTai", Context.MODE_PRIVATE);
		language = pref.getString("language", "chs");
		
		pref = context.getSharedPreferences(
				"DianJiangTai_Language", Context.MODE_PRIVATE);
		
		restDayLabel = pref.getString("restday", context.getResources().getString(R.string.restday));
		offDayLabel = pref.getString("offday", context.getResources().getString(R.string.offday));
		holidayLabel = pref.getString("holiday", context.getResources().getString(R.string.holiday));
		inLabel = pref.getString("in", context.getResources().getString(R.string.in));
		outLabel = pref.getString("out", context.getResources().getString(R.string.out));
		workHoursLabel = pref.getString("workhours", context.getResources().getString(R.string.workhours));
		otHoursLabel = pref.getString("othours", context.getResources().getString(R.string.othours));
		shortHoursLabel = pref.getString("shorthours", context.getResources().getString(R.string.shorthours));
		diffOtHoursLabel = pref.getString("diffothours", context.getResources().getString(R.string.diffothours));
		breakfastLabel = pref.getString("breakfast", context.getResources().getString(R.string.breakfast));
		lunchLabel = pref.getString("lunch", context.getResources().getString(R.string.lunch));
		teatimeLabel = pref.getString("teatime", context.getResources().getString(R.string.teatime));
		dinnerLabel = pref.getString("dinner", context.getResources().getString(R.string.dinner));
		supperLabel = pref.getString("supper", context.getResources().getString(R.string.supper));
		otLabel = pref.getString("ot", context.getResources().getString(R.string.ot));
		
		naLabel = pref.getString("na", context.getResources().getString(R.string.na));
	}

	/**
	 * Each group has one child, and that child is the same AttendanceDay as its group, so
	 * childPosition is ignored.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return items.get(groupPosition);
	}

	/**
	 * Only one child per group exists, so the group position alone identifies it.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		final AttendanceDay day = (AttendanceDay) getChild(groupPosition, childPosition);
		// Inflation happens only when nothing is recycled; language is read once in the
		// constructor, so recycled views come from the same layout choice.
		if (convertView == null) {			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (this.language.equalsIgnoreCase("ar"))
				convertView = inflater.inflate(R.layout.listitem_attn_detail_ar, null);
			else
				convertView = inflater.inflate(R.layout.listitem_attn_detail, null);
		}
		
		// Main TextView
		TextView tvChkinLabel = (TextView) convertView.findViewById(R.id.tv_detail_in);
		TextView tvBreakfastLabel = (TextView) convertView.findViewById(R.id.tv_detail_breakfast);
		TextView tvLunchLabel = (TextView) convertView.findViewById(R.id.tv_detail_lunch);
		TextView tvTeatimeLabel = (TextView) convertView.findViewById(R.id.tv_detail_teatime);
		TextView tvDinnerLabel = (TextView) convertView.findViewById(R.id.tv_detail_dinner);
		TextView tvSupperLabel = (TextView) convertView.findViewById(R.id.tv_detail_supper);
		TextView tvChkOutLabel = (TextView) convertView.findViewById(R.id.tv_detail_out);
		TextView tvOTLabel = (TextView) convertView.findViewById(R.id.tv_detail_ot);
		
		// Sub TextView
		TextView tvChkInTime = (TextView) convertView.findViewById(R.id.val_detail_in);
		TextView tvBreakfastInTime = (TextView) convertView.findViewById(R.id.val_detail_breakfastin);
		TextView tvLunchInTime = (TextView) convertView.findViewById(R.id.val_detail_lunchin);
		TextView tvTeatimeInTime = (TextView) convertView.findViewById(R.id.val_detail_teatimein);
		TextView tvDinnerInTime = (TextView) convertView.findViewById(R.id.val_detail_dinnerin);
		TextView tvSupperInTime = (TextView) convertView.findViewById(R.id.val_detail_supperin);
		TextView tvCheckOutTime = (TextView) convertView.findViewById(R.id.val_detail_out);
		TextView tvOTInTime = (TextView) convertView.findViewById(R.id.val_detail_otin);
			
		TextView tvBreakfastOutTime = (TextView) convertView.findViewById(R.id.val_detail_breakfastout);
		TextView tvLunchOutTime = (TextView) convertView.findViewById(R.id.val_detail_lunchout);
		TextView tvTeatimeOutTime = (TextView) convertView.findViewById(R.id.val_detail_teatimeout);
		TextView tvDinnerOutTime = (TextView) convertView.findViewById(R.id.val_detail_dinnerout);
		TextView tvSupperOutTime = (TextView) convertView.findViewById(R.id.val_detail_supperout);
		TextView tvOTOutTime = (TextView) convertView.findViewById(R.id.val_detail_otout);
		
		// Get attributes
		String[] attrArr = day.getDetails();
		
		// Summary indexes 0 and 1 are the overall check-in and check-out times; the group header
		// also uses indexes 2 to 5.
		String[] iOArr = day.getSummary();

		tvChkInTime.setText(formatCellValue(iOArr[0]));
		tvCheckOutTime.setText(formatCellValue(iOArr[1]));
		
		// The in and out detail arrays share one order: breakfast, lunch, teatime, dinner, supper,
		// then overtime, so each needs at least six entries.
		String[] inOutDetailArr = day.getDetailInTimes();
		
		tvBreakfastInTime.setText(formatCellValue(inOutDetailArr[0]));
		tvLunchInTime.setText(formatCellValue(inOutDetailArr[1]));		
		tvTeatimeInTime.setText(formatCellValue(inOutDetailArr[2]));
		tvDinnerInTime.setText(formatCellValue(inOutDetailArr[3]));	
		tvSupperInTime.setText(formatCellValue(inOutDetailArr[4]));
		tvOTInTime.setText(formatCellValue(inOutDetailArr[5]));
		
		String[] inOutDetailOutArr= day.getDetailOutTimes();
		
		tvBreakfastOutTime.setText(formatCellValue(inOutDetailOutArr[0]));
		tvLunchOutTime.setText(formatCellValue(inOutDetailOutArr[1]));		
		tvTeatimeOutTime.setText(formatCellValue(inOutDetailOutArr[2]));
		tvDinnerOutTime.setText(formatCellValue(inOutDetailOutArr[3]));	
		tvSupperOutTime.setText(formatCellValue(inOutDetailOutArr[4]));
		tvOTOutTime.setText(formatCellValue(inOutDetailOutArr[5]));
		
		tvChkinLabel.setText(inLabel);
		tvBreakfastLabel.setText(breakfastLabel);
		tvLunchLabel.setText(lunchLabel);
		tvTeatimeLabel.setText(teatimeLabel);
		tvDinnerLabel.setText(dinnerLabel);
		tvSupperLabel.setText(supperLabel);
		tvChkOutLabel.setText(outLabel);
		tvOTLabel.setText(otLabel);
		
		// Rest and off days share one colour, holidays get another, and all other days a default.
		// The match is against the localized labels, so the stored day type must be in the same
		// language as the loaded labels.
		if (attrArr[3].equalsIgnoreCase(this.restDayLabel) || attrArr[3].equalsIgnoreCase(this.offDayLabel)) {
			convertView.setBackgroundColor(Color.parseColor("#4f4f4f"));
		} else if (attrArr[3].equalsIgnoreCase(this.holidayLabel)) {
			convertView.setBackgroundColor(Color.parseColor("#e99217"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#305359"));
		}
		
		// Highlight Today
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Date date = new Date();
		// Locale.US keeps the digits and field order fixed whatever the device locale, so the
		// string can be compared with details index 4, which must use the same two-digit
		// month/day/four-digit year pattern.
		String today_date = sdf.format(date);
		String datetime = attrArr[4];
		
		// Checked after the day-type colour, so today's highlight wins over rest day, off day or
		// holiday colouring.
		if (today_date.equalsIgnoreCase(datetime)) {
			convertView.setBackgroundColor(Color.parseColor("#0171ad"));
		}	
		
		return convertView;
	}

	/**
	 * Every day expands into exactly one detail row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {		
		return 1;
	}

	/**
	 * Group lookup is a direct index into items, so positions run from 0 to size minus one.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Builds the collapsed header: date text (details index 2), day type (index 3), and the six
	 * summary values with their labels.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
						
		AttendanceDay day = (AttendanceDay) getGroup(groupPosition);		
		
		// Inflate the new layout
		if (convertView == null) {			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (this.language.equalsIgnoreCase("ar"))
				convertView = inflater.inflate(R.layout.listitem_attn_header_ar, null);
			else
				convertView = inflater.inflate(R.layout.listitem_attn_header, null);
		}
		
		// Holds the reference of all the TextView in the layout
		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_header_date);
		TextView tvDayType = (TextView) convertView.findViewById(R.id.tv_header_daytype);	
		TextView tvCameFrom = (TextView) convertView.findViewById(R.id.tv_header_in);
		TextView tvLeave = (TextView) convertView.findViewById(R.id.tv_header_out);
		
		TextView tvWorkHours = (TextView) convertView.findViewById(R.id.tv_header_workhour);
		TextView tvOTHours = (TextView) convertView.findViewById(R.id.tv_header_othour);
		TextView tvShortHours = (TextView) convertView.findViewById(R.id.tv_header_shorthour);
		TextView tvDiffOTHours = (TextView) convertView.findViewById(R.id.tv_header_diffothour);;
		
		TextView tvInTime = (TextView) convertView.findViewById(R.id.val_header_in);
		TextView tvOutTime = (TextView) convertView.findViewById(R.id.val_header_out);
		TextView tvWorkHourTime = (TextView) convertView.findViewById(R.id.val_header_workhour);
		TextView tvOTHourTime = (TextView) convertView.findViewById(R.id.val_header_othour);
		TextView tvShortHourTime = (TextView) convertView.findViewById(R.id.val_header_shorthour);
		TextView tvDiffOTHourTime = (TextView) convertView.findViewById(R.id.val_header_diffothour);
		
		// Set attendance details
		String[] attrArr = day.getDetails();
		// Date and day type are shown raw, without formatCellValue, so they get no colon or N/A
		// replacement.
		tvDate.setText(attrArr[2]);
		tvDayType.setText(attrArr[3]);
		
		String[] detailArr = day.getSummary();
		
		tvInTime.setText(formatCellValue(detailArr[0]));
		tvOutTime.setText(formatCellValue(detailArr[1]));
		
		// Summary indexes 2 to 5 hold work, OT, short and diff OT hours, matching the label order
		// set below.
		tvWorkHourTime.setText(formatCellValue(detailArr[2]));				
		tvOTHourTime.setText(formatCellValue(detailArr[3]));
		
		tvShortHourTime.setText(formatCellValue(detailArr[4]));
		tvDiffOTHourTime.setText(formatCellValue(detailArr[5]));
		
		// Set labels
		tvCameFrom.setText(inLabel);
		tvLeave.setText(outLabel);
		
		tvWorkHours.setText(workHoursLabel);
		tvOTHours.setText(otHoursLabel);
		tvShortHours.setText(shortHoursLabel);
		tvDiffOTHours.setText(diffOtHoursLabel);
		
		// Highlight rest days and holiday
		if (attrArr[3].equalsIgnoreCase(this.restDayLabel) || attrArr[3].equalsIgnoreCase(this.offDayLabel)) {
			convertView.setBackgroundColor(Color.parseColor("#4f4f4f"));
		} else if (attrArr[3].equalsIgnoreCase(this.holidayLabel)) {
			convertView.setBackgroundColor(Color.parseColor("#e99217"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#305359"));
		}
		
		// Highlight Today
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Date date = new Date();
		// Same today test as the detail row, so an expanded day and its header share the
		// highlight.
		String today_date = sdf.format(date);		
		String datetime = attrArr[4];
		
		Log.d("today datetime - " + datetime, "sdf - " + sdf.format(date));
		
		if (today_date.equalsIgnoreCase(datetime)) {
			convertView.setBackgroundColor(Color.parseColor("#0171ad"));
		}
		
		return convertView;
	}

	/**
	 * Ids are positions, which shift when the list changes, so they are not stable.
	 */
	@Override
	public boolean hasStableIds() {		
		return false;
	}

	/**
	 * Detail rows accept clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
