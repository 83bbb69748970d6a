/*
 * Backs a date-choice spinner with the app's spinner item layout, using the platform drop-down row
 * recoloured.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;

public class DateAdapter extends ArrayAdapter {
	
	public DateAdapter(Context context, String[] values) {
		super(context, R.layout.spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		
		if (view != null) {
			// Only TextView rows are recoloured; unlike the Arabic variant, gravity stays at the
			// layout default.
			if (view instanceof TextView) {				
				((TextView) view).setTextColor(Color.parseColor("#064360"));
			}
		}
		return view;
	}

}
