/*
 * Fetches a branch, department or section option list from the server in the background, then on
 * the UI thread either shows an error dialog or fills the matching option array and shows the
 * choice dialog. A blocking progress dialog is shown in onPreExecute and dismissed when the result
 * arrives or the task is cancelled, and filters are enabled again on every result path.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffListLoadTask extends AsyncTask<String, String, String> {
    final StaffActivity activity;

    public StaffListLoadTask(StaffActivity staffActivity) {
        activity = staffActivity;
    }

    /**
     * The request itself is done by the activity's httpGet using the first URL; error conditions
     * come back as marker strings rather than exceptions.
     */
    protected String requestData(String... uri) {
        return activity.httpGet(uri[0]);
    }

    @Override
    protected String doInBackground(String... uri) {
        return requestData(uri);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is kept on the activity as syncDialog and is not cancelable, so input is
        // blocked until the result or cancel path dismisses it.
        activity.syncDialog = new ProgressDialog(activity.getActivity());
        activity.syncDialog.setMessage(activity.loadingText);
        activity.syncDialog.setCancelable(false);
        activity.syncDialog.show();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task still enables the filters again, since the caller disabled them before
        // starting.
        activity.setFilterEnabled(true);
        if(activity.syncDialog != null) {
            activity.syncDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Result checks run in order: "wronghost", a reply containing "Service Unavailable", and
     * "timeout" each show an error dialog, and only other text is parsed as a JSON array. A null
     * result throws on the first check.
     */
    protected void showResult(String result) {
        if(activity.syncDialog != null) {
            activity.syncDialog.dismiss();
        }
        if(result.equalsIgnoreCase("wronghost")) {
            activity.setFilterEnabled(true);
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorText)
                    .setMessage(activity.cantFindHostText)
                    .setPositiveButton(activity.okText, null)
                    .show();
        }
        else if(result.contains("Service Unavailable")) {
            activity.setFilterEnabled(true);

            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.errorText)
                    .setMessage(activity.cantConnectText)
                    .setPositiveButton(activity.okText, null)
                    .show();
        }
        else if(result.equalsIgnoreCase("timeout")) {
            activity.setFilterEnabled(true);
            // Only the timeout dialog offers a retry, which reloads the option list through
            // RetryClickListener.
            new AlertDialog.Builder(activity.getActivity())
                    .setTitle(activity.timeoutTitle)
                    .setMessage(activity.timeoutMessage)
                    .setPositiveButton(activity.tryAgainText, new RetryClickListener(this))
                    .setNegativeButton(activity.noText, null)
                    .show();
        }
        else {
            try {
                JSONArray jsonarray = new JSONArray(result);
                // filterMode, set by the button that started the load, picks which array is filled
                // and which JSON key is read.
                if (activity.filterMode == activity.modeBranch) {
                    String dialogTitle = activity.branchLabel;
                    // Index 0 holds the "all" entry and server values are shifted by one; a
                    // two-element reply gives a three-entry array.
                    activity.branchOptions = new String[jsonarray.length() + 1];
                    activity.branchOptions[0] = activity.allText;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObj = jsonarray.getJSONObject(i);
                        activity.branchOptions[i + 1] = jsonObj.getString("branches");
                    }
                    // An empty reply still caches the one-entry array but shows no dialog, and the
                    // next click shows that cached array.
                    if (jsonarray.length() > 0) {
                        activity.showOptionDialog(dialogTitle, activity.branchOptions);
                    }
                } else if (activity.filterMode == activity.modeDepartment) {
                    String dialogTitle = activity.departmentLabel;

                    activity.departmentOptions = new String[jsonarray.length() + 1];

                    activity.departmentOptions[0] = activity.allText;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObj = jsonarray.getJSONObject(i);
                        activity.departmentOptions[i + 1] = jsonObj.getString("departments");
                    }
                    if (jsonarray.length() > 0) {
                        activity.showOptionDialog(dialogTitle, activity.departmentOptions);
                    }
                } else if (activity.filterMode == activity.modeSection) {
                    String dialogTitle = activity.sectionLabel;
                    activity.sectionOptions = new String[jsonarray.length() + 1];
                    activity.sectionOptions[0] = activity.allText;
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObj = jsonarray.getJSONObject(i);
                        activity.sectionOptions[i + 1] = jsonObj.getString("sections");
                    }
                    if (jsonarray.length() > 0) {
                        activity.showOptionDialog(dialogTitle, activity.sectionOptions);
                    }
                }
                // Reached after the option arrays are filled, whichever filterMode was set.
                activity.setFilterEnabled(true);
            }
            catch(JSONException e) {
                // A JSON error leaves any array already created but partly filled; filters are
                // enabled and the dialog dismissed again.
                Log.d("JSONException", e.getLocalizedMessage());
                activity.setFilterEnabled(true);
                if(activity.syncDialog != null) {
                    activity.syncDialog.dismiss();
                }
            }
        }
    }
}
