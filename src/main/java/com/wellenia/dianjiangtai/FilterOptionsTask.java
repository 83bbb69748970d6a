/*
 * Fetches the choices for whichever filter the host has selected (branch, department or section),
 * stores them on the host and opens its filter dialog. The status checks match the other tasks:
 * unknown host, Service Unavailable text and timeout each raise a dialog, and any other reply is
 * parsed as a JSON array. The progress layout is shown before the request. It is hidden after
 * parsing, on a parse error, on cancellation, or when an error dialog's dismiss button is pressed.
 * A timeout retry goes through the host's loadFilterOptions.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterOptionsTask extends AsyncTask<String, Void, String> {
    final AttendanceActivity host;

    public FilterOptionsTask(AttendanceActivity host) { this.host = host; }

    protected void onPreExecute() {
        super.onPreExecute();
        host.getActivity().runOnUiThread(new ShowFilterProgress(this));
    }

    protected String doInBackground(String... urls) {
        return host.httpGet(urls[0]);
    }

    /**
     * onCancelled runs on the UI thread, so the progress view is hidden directly here without a
     * posted runnable.
     */
    protected void onCancelled() { host.progressLayout.setVisibility(View.GONE); }

    protected void onPostExecute(String result) {
        String TIME_HOST_WRONG = "wronghost";
        String TIME_HOST_TIMEOUT = "timeout";

        if (result.equalsIgnoreCase(TIME_HOST_WRONG) == true) {
            // display error message
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantFindHostLabel)
                    .setPositiveButton(host.okLabel, new FilterWrongHostListener(this))
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantConnectLabel)
                    .setPositiveButton(host.okLabel, new FilterServiceUnavailableListener(this))
                    .show();
        } else if (result.equalsIgnoreCase(TIME_HOST_TIMEOUT) == true) {
            // display alert dialog
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.titleTimeoutLabel)
                    .setMessage(host.msgTimeoutLabel)
                    .setPositiveButton(host.tryAgainLabel, new FilterTimeoutListener(this))
                    .setNegativeButton(host.noLabel, new FilterWrongHostListener(this))
                    .show();
        } else {
            // parse JSON response
            try {
                JSONArray jsonData = new JSONArray(result);

                // filterKind is compared by == with the host's three filter fields. If it matches
                // none, nothing is stored or shown, but the progress view is still hidden.
                if (host.filterKind == host.filterBranch) {
                    String allOption = host.branchAll;
                    // Slot 0 holds the all label, so the array is one longer than the reply; for
                    // example, 3 branches give 4 items, with the names at indexes 1 to 3.
                    host.branchItems = new String[jsonData.length() + 1];
                    host.branchItems[0] = host.allLabel;

                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject eachData = jsonData.getJSONObject(i);
                        // An empty name is skipped but keeps its slot, so that item stays null and
                        // the array is not compacted.
                        if (!eachData.getString("branches").isEmpty()) {
                            host.branchItems[i + 1] = eachData.getString("branches");
                        }
                    }

                    // An empty reply stores a one-item array holding only the all label and opens
                    // no dialog.
                    if (jsonData.length() > 0) {
                        host.showFilterDialog(allOption, host.branchItems);
                    }
                } else if (host.filterKind == host.filterDepartment) {
                    // Same layout as the branch case, read from the departments key.
                    String allOption = host.departmentAll;
                    host.departmentItems = new String[jsonData.length() + 1];
                    host.departmentItems[0] = host.allLabel;

                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject eachData = jsonData.getJSONObject(i);
                        if (!eachData.getString("departments").isEmpty()) {
                            host.departmentItems[i + 1] = eachData.getString("departments");
                        }
                    }

                    if (jsonData.length() > 0) {
                        host.showFilterDialog(allOption, host.departmentItems);
                    }
                } else if (host.filterKind == host.filterSection) {
                    // Same layout again, read from the sections key.
                    String allOption = host.sectionAll;
                    host.sectionItems = new String[jsonData.length() + 1];
                    host.sectionItems[0] = host.allLabel;

                    for (int i = 0; i < jsonData.length(); i++) {
                        JSONObject eachData = jsonData.getJSONObject(i);
                        if (!eachData.getString("sections").isEmpty()) {
                            host.sectionItems[i + 1] = eachData.getString("sections");
                        }
                    }

                    if (jsonData.length() > 0) {
                        host.showFilterDialog(allOption, host.sectionItems);
                    }
                }

                host.getActivity().runOnUiThread(new HideFilterProgress(this));
            } catch (JSONException e) {
                Log.d("JSONException", e.getLocalizedMessage());
                // On a parse failure the stored arrays may already have been replaced with partly
                // filled ones; only the progress view is hidden.
                host.getActivity().runOnUiThread(new HideFilterErrorProgress(this));
            }
        }
    }
}
