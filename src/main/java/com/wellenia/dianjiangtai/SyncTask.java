/*
 * Uploads one offline record and, on success, starts a new SyncTask for the next one. Records
 * therefore go out one at a time in array order, with offlineRecordIndex tracking the position.
 * Each record is removed from the database once its response arrives. An error stops the chain,
 * closes the shared progress dialog and shows a dialog whose listener decides what happens next.
 * Reaching the end of the array shows a success dialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class SyncTask extends AsyncTask<String, Void, String> {
	final ClockInActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * The URL of this task's request, read by the error listeners.
	 */
	String currentUrl = "";
	
	public SyncTask(ClockInActivity activity){
		this.activity = activity;
	}
	
	protected String doInBackground(String... urls) {
		currentUrl = urls[0];
		// Runs off the UI thread; the result comes back to onPostExecute on the UI thread, where
		// the next task is started.
		return activity.fetchUrl(currentUrl);
    }
    
    protected void onPostExecute(String result) {
    	showSyncResult(result);
    }
    
    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
    }
    
    protected void onPreExecute(){
    	super.onPreExecute();
    }
    
    protected void showSyncResult(String result) {    	
    	// offlineRecordIndex must be a valid index into offlineRecords here.
    	Log.d(String.valueOf(activity.offlineRecordIndex), activity.offlineRecords[activity.offlineRecordIndex]);
    	// The record leaves the upload queue before the result is checked, whatever the outcome.
    	activity.database.deleteRecord(activity.writableDb, activity.offlineRecords[activity.offlineRecordIndex]);
    	
		// On these errors the chain stops and offlineRecordIndex stays on the failed record.
		if (result.equalsIgnoreCase("wronghost") || result.contains("Service Unavailable") || result.equalsIgnoreCase("timeout"))
			activity.progressDialog.dismiss();
		// Host-not-found and service-unavailable both lead to the record being dropped, while
		// timeout offers a resend of currentUrl.
		if (result.equalsIgnoreCase("wronghost")){
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.errorTitle)
			.setMessage(activity.cantFindHostError)
            .setPositiveButton(activity.okText, new SyncWrongHostRetryListener(this))
            .show();
		}
		else if (result.contains("Service Unavailable")){
			new AlertDialog.Builder(activity.getActivity())
			.setTitle(activity.errorTitle)
			.setMessage(activity.cantConnectError)
            .setPositiveButton(activity.okText, new SyncServiceRetryListener(this))
            .show();
		}
		else if (result.equalsIgnoreCase("timeout")){
			new AlertDialog.Builder(activity.getActivity())
    		.setTitle(activity.titleTimeoutText)
    		.setMessage(activity.timeoutMessage)
    		.setPositiveButton(activity.retryButtonText, new SyncTimeoutListener(this))
    		.setNegativeButton(activity.noText, null)
    		.show();
		}
		else{
			// Counts the record as sent, then updates the bar through the UI handler.
			activity.offlineRecordIndex++;
			activity.uiHandler.post(new SyncProgressRunnable(this));
			
			// Example with 2 records: record 0 succeeds, the index becomes 1, and record 1 is
			// sent. When it succeeds, the index becomes 2, equal to the length, and the success
			// dialog appears.
			if (activity.offlineRecordIndex == activity.offlineRecords.length){
				if (activity.progressDialog != null)
					activity.progressDialog.dismiss();
				new AlertDialog.Builder(activity.getActivity())
				.setTitle(activity.successText)
				.setMessage(activity.offlineSubmitSuccessText)
				.setPositiveButton(activity.okText, null)
				.show();
			}
			else{
				new SyncTask(activity).execute(activity.offlineRecords[activity.offlineRecordIndex]);
			}
		}
    }
}
