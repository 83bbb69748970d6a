/*
 * Updates the connection screen's input hints whenever a server entry is chosen in the spinner,
 * passing the selected position; clearing the selection changes nothing.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ConnectionSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ConnectionActivity activity;

    ConnectionSpinnerListener(ConnectionActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onItemSelected(AdapterView<?> parent, View v,
							   int position, long id) {
        Log.d("Position", String.valueOf(position));
        // Spinners also report their initial selection, so the hints match the default entry as
        // soon as it is shown.
        activity.updateHints(position);
    }

    @Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
    }
}
