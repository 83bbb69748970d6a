/*
 * Lists notifications with a view holder, so recycled rows skip view lookups, picking an icon from
 * the item's numeric type and highlighting unread items.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {
	/**
	 * Owned list; setItems copies entries into it, so later changes to the caller's list do not
	 * show until setItems is called again.
	 */
	List items = new ArrayList();
	Context context;
	private int maxItems = 10;
	private int[] iconDrawables = new int[] { 
			R.drawable.ic_annoucement,
			R.drawable.ic_attendance_notification, 
			R.drawable.ic_configuration_disable,
			R.drawable.ic_changerequest_disable, 
			R.drawable.ic_holidayevent_disable,
			R.drawable.ic_library_disable
	};

	public NotificationListAdapter(Context context, List list) {
		this.context = context;
		setItems(list);
	}
	
	/**
	 * Replaces the contents in place by clearing and then adding all; it raises no change
	 * notification, so a bound list view refreshes only when notifyDataSetChanged is called.
	 */
	public void setItems(List newItems) {
		this.items.clear();
		this.items.addAll(newItems);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the index of the first equal item, so duplicates share the earlier item's id.
		return items.indexOf(getItem(i));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder = new NotificationViewHolder();
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.listitem_notificationlist,
					parent, false);
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			holder.message = (TextView) convertView
					.findViewById(R.id.message);
			holder.dateTime = (TextView) convertView
					.findViewById(R.id.date_time);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.list_image);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		NotificationItem item = (NotificationItem) getItem(position);
		if (item != null) {
			holder.title.setText(item.subject);
			holder.message.setText(item.message);
			holder.dateTime.setText(item.dateTime);
			// Type is a 1-based number string: type 1 picks the first icon, and only 1 to 6 fall
			// within the icon array.
			holder.icon.setImageResource(iconDrawables[Integer.parseInt(item.type) - 1]);
			
			// if the line is read, no need to highlight
			if (item.status.equalsIgnoreCase("1")) {
				convertView.setBackgroundColor(Color.TRANSPARENT);				
			} else {
				convertView.setBackgroundColor(Color.parseColor("#305359"));				
			}	
		}
		return convertView;
	}
}
