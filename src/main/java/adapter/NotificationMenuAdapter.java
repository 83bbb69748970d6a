/*
 * Draws a side menu of labelled icons where the first two rows show unread counts read from
 * preferences and one row can be marked selected. Counts are read on every getView, so calling
 * notifyDataSetChanged after the counters change refreshes the badges.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;

public class NotificationMenuAdapter extends BaseAdapter {
	private final int[] icons;
	private final String[] labels;
	/**
	 * 1-based selected row; -1 or 0 marks none, since getView compares it with position plus one.
	 */
	private int selectedPosition = -1;
	private Context context;
	
	/**
	 * Assigned only when a view is inflated, so the first getView call must take the inflate path
	 * before a recycled view arrives.
	 */
	private SharedPreferences preferences;
	
	public NotificationMenuAdapter(Context context, String[] labels,
			int[] icons) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// The row count follows labels, so icons must be at least as long.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no item objects; callers work from positions.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A view is inflated only when none is recycled; label, icon, badge and selection are set
		// on every call, so a recycled view shows the current state.
		if (convertView == null) {
			preferences = context.getSharedPreferences(
					"DianJiangTai", Context.MODE_PRIVATE);
			convertView = inflater.inflate(R.layout.listitem_notification,
					null);
		}
			TextView textView = (TextView) convertView
					.findViewById(R.id.tv_notification);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_notification);
			TextView notificationView = (TextView) convertView
					.findViewById(R.id.txtCount);
			
			LinearLayout selectedView = (LinearLayout) convertView.findViewById(R.id.v_notification_selected);
			
			textView.setText(labels[position]);
			imageView.setImageResource(icons[position]);
			
			// assign number of notification
			if (position == 0) {
				// announcement
				String val = preferences.getString("announcementCounter", "0");
				Log.d("notification adapter", val);
				
				// Counter text "0" hides the badge; above 99 it shows 99+, so "150" becomes "99+"
				// while "7" shows as is; a non-numeric value fails in parseInt.
				if (val.equalsIgnoreCase("0")) {
					notificationView.setVisibility(View.GONE);
				} else {
					if (Integer.parseInt(val) > 99) {
						notificationView.setVisibility(View.VISIBLE);
						notificationView.setText("99+");
					} else {
						notificationView.setVisibility(View.VISIBLE);
						notificationView.setText(val);
					}
				}
			} else if (position == 1) {
				// attendance
				String val = preferences.getString("attendanceCounter", "0");
				
				if (val.equalsIgnoreCase("0")) {
					notificationView.setVisibility(View.GONE);
				} else {
					if (Integer.parseInt(val) > 99) {
						notificationView.setVisibility(View.VISIBLE);
						notificationView.setText("99+");
					} else {
						notificationView.setVisibility(View.VISIBLE);
						notificationView.setText(val);
					}
				}
			}
			
			// A one-character badge gets padding of 7 dp sideways and 3 dp vertically, rounded to
			// pixels: at density 2, 3*2+0.5 truncates to 6 px and 7*2+0.5 to 14 px.
			if (notificationView.length() == 1) {
				float scale = context.getResources().getDisplayMetrics().density;
				int dpAsPixels = (int) (3*scale + 0.5f);
				int pads = (int) (7*scale + 0.5f);
				notificationView.setPadding(pads, dpAsPixels, pads, dpAsPixels);
				notificationView.setBackgroundResource(R.drawable.notification_icon);
			}
			
			// Back - dark color
			if (position > 1) 
				textView.setTextColor(Color.parseColor("#041f21"));
			
			// Selection is 1-based, so setSelectedPosition(1) marks row 0.
			if (selectedPosition == position + 1) {
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectedView.setVisibility(View.GONE);
			}
		
		return convertView;
	}

}
