/*
 * Sends one clock-in request off the UI thread behind a progress dialog and turns the response
 * string into a dialog. Three response forms count as errors, each with its own follow-up
 * listener. Any other string is shown as a success whose text carries the time, plus a note when
 * there is no location. The request URL is kept so the failure handlers can reuse it.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class ClockInSubmitTask extends AsyncTask<String, Void, String> {
	final ClockInActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Set in doInBackground and read later by ClockInSubmitWrongHostListener and
	 * ServiceRetryListener.
	 */
	String requestUrl;
	
	public ClockInSubmitTask(ClockInActivity activity){
		this.activity = activity;
	}
	
	protected String doInBackground(String... urls) {
		requestUrl = urls[0];
		// Only the first URL is used.
		return activity.fetchUrl(requestUrl);
    }
    
    protected void onPostExecute(String result) {
         showResult(result);
    }
    
    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
    }
    
    protected void onPreExecute(){
    	super.onPreExecute();
    	progressDialog = new ProgressDialog(activity.getActivity());
    	progressDialog.setMessage(activity.dataProcessingText);
    	// Non-cancelable, so the back key cannot hide the dialog while the request runs.
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    }
    
    protected void showResult(String result) {
    	Log.d("result clock in", result);
		if (progressDialog != null)
			progressDialog.dismiss();
		// Checks run in order: exact "wronghost", then any response containing "Service
		// Unavailable", then exact "timeout", with case ignored in the exact matches.
		if (result.equalsIgnoreCase("wronghost")){
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.errorTitle)
			.setMessage(activity.cantFindHostError)
            .setPositiveButton(activity.okText, new ClockInSubmitWrongHostListener(this))
            .show();
		}
		else if (result.contains("Service Unavailable")){
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.errorTitle)
			.setMessage(activity.cantConnectError)
            .setPositiveButton(activity.okText, new ServiceRetryListener(this))
            .show();
		}
		else if (result.equalsIgnoreCase("timeout")){
			// Retry resubmits through ClockInSubmitTimeoutListener; the negative button just
			// closes the dialog.
			new AlertDialog.Builder(activity.getActivity())
    		.setTitle(activity.titleTimeoutText)
    		.setMessage(activity.timeoutMessage)
    		.setPositiveButton(activity.retryButtonText, new ClockInSubmitTimeoutListener(this))
    		.setNegativeButton(activity.noText, null)
    		.show();
		}
		else{
			String locationNote = "";
			if (activity.currentLatLng == null )
				locationNote = activity.withoutGeoText;
			
			activity.submitSuccessText = activity.languagePrefs.getString("submit_success", activity.getResources().getString(R.string.submit_success));
			// Turns each two-character sequence backslash-n in the stored text into a real line
			// break; the backslash in the replacement escapes the newline.
			activity.submitSuccessText = activity.submitSuccessText.replaceAll("\\\\n", "\\\n");
			// The first %@ gets the timestamp and the next one gets the location note. For
			// example, "Sent %@%@" becomes "Sent " plus the time plus the note, which is empty
			// when currentLatLng is set.
			activity.submitSuccessText = activity.submitSuccessText.replaceFirst("%@", activity.buildTimestamp(true));
			activity.submitSuccessText = activity.submitSuccessText.replaceFirst("%@", locationNote);
			
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.successText)
			.setMessage(activity.submitSuccessText)
            .setPositiveButton(activity.okText, null)
            .show();
		}
	}
}
