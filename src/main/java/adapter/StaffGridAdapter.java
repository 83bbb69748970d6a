package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;
import com.wellenia.dianjiangtai.object.ImageHelper;
import com.wellenia.dianjiangtai.object.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Staff contact grid: photo, name and department of each staff member. The list is copied, since
 * the caller keeps appending to its own list while this adapter is on screen. Without data
 * (hasData false) no cell is enabled.
 */
public class StaffGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<UserInfo> items;
	private final int photoSize;
	private final boolean hasData;

	public StaffGridAdapter(Context context, List<UserInfo> staff, int screenWidth, boolean hasData) {
		this.context = context;
		this.items = new ArrayList<UserInfo>(staff);
		// Three columns; the photo takes most of a column's width.
		this.photoSize = screenWidth / 4;
		this.hasData = hasData;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return hasData;
	}

	@Override
	public boolean isEnabled(int position) {
		return hasData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.griditem_staff, parent, false);
			ImageView photo = (ImageView) convertView.findViewById(R.id.img_staff_photo);
			// The photo is square, screenWidth / 4 on each side; a 1080-pixel-wide screen gives
			// 270. This is set only when a cell is inflated, and recycled cells keep it.
			photo.getLayoutParams().width = photoSize;
			photo.getLayoutParams().height = photoSize;
		}
		UserInfo staff = items.get(position);
		ImageView photo = (ImageView) convertView.findViewById(R.id.img_staff_photo);
		// staff.photo must not be null. An empty string shows a placeholder: "female" in any
		// letter case gets the female one, and any other gender, null included, gets the other.
		if (staff.photo.isEmpty()) {
			photo.setImageResource("Female".equalsIgnoreCase(staff.gender) ? R.drawable.nophoto_female : R.drawable.nophoto);
		} else {
			// The Base64 photo is decoded to bytes and then to a bitmap on every getView call,
			// recycled cells included.
			byte[] bytes = Base64.decode(staff.photo, Base64.DEFAULT);
			photo.setImageBitmap(ImageHelper.processPhoto(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
		}
		((TextView) convertView.findViewById(R.id.tv_staff_name)).setText(staff.name);
		((TextView) convertView.findViewById(R.id.tv_staff_position)).setText(staff.department);
		return convertView;
	}
}
