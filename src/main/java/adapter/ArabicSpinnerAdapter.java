/*
 * Backs a spinner whose closed item uses an Arabic-specific layout, while the open list uses the
 * platform's simple drop-down row, recoloured and right-aligned for right-to-left reading.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenia.dianjiangtai.R;

public class ArabicSpinnerAdapter extends ArrayAdapter {
	
	public ArabicSpinnerAdapter(Context context, String[] values) {
		super(context, R.layout.spinner_item_ar, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		
		if (view != null) {
			// Only plain TextView rows get the colour and right gravity; any other row view is
			// returned unchanged.
			if (view instanceof TextView) {				
				((TextView) view).setTextColor(Color.parseColor("#064360"));
                ((TextView) view).setGravity(Gravity.RIGHT);
			}
		}
		return view;
	}

}
