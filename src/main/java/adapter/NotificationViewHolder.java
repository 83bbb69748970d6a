/*
 * Caches one notification row's child views so recycled rows skip findViewById lookups.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

class NotificationViewHolder {
	TextView title;
	TextView message;
	TextView dateTime;
	ImageView icon;
}
