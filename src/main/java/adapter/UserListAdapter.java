package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;

import java.util.List;

/**
 * Attendance user list: one "id - name" row per user, in the given order, right-aligned for
 * right-to-left languages.
 */
public class UserListAdapter extends ArrayAdapter<String> {
	private final boolean isRtl;

	public UserListAdapter(Context context, List<String> items, boolean isRtl) {
		super(context, R.layout.listitem_userlist, items);
		this.isRtl = isRtl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter with no text field id needs listitem_userlist to be a single TextView. It
		// fills the view with the item's toString.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
		return view;
	}
}
