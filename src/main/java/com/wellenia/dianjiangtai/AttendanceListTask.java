/*
 * Fetches an attendance listing in the background, then on the UI thread either shows an error
 * dialog or turns the JSON array into AttendanceDay rows. Those rows replace the host's list and
 * feed its expandable list view. The host's progress layout is shown before the request and hidden
 * once rows are bound or parsing fails. An error dialog leaves it visible until its button
 * listener hides it. A report request left pending on the host starts after a successful load.
 */
package com.wellenia.dianjiangtai;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import adapter.AttendanceExpandableAdapter;
import com.wellenia.dianjiangtai.object.AttendanceDay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListTask extends AsyncTask<String, Void, String> {
    final AttendanceActivity host;
    /**
     * Cached from the host at construction; the dialogs, the runOnUiThread calls and the listener
     * classes all use this field.
     */
    Activity activity;

    public AttendanceListTask(AttendanceActivity host) {
        this.host = host;
        this.activity = host.getActivity();
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute already runs on the UI thread, so runOnUiThread runs the runnable at once.
        activity.runOnUiThread(new ShowAttendanceProgress(this));
    }

    protected String doInBackground(String... urls) {
        // Only the first URL is used; the returned string is either one of the status words
        // checked in onPostExecute or the JSON body.
        return host.httpGet(urls[0]);
    }

    protected void onCancelled() { }

    protected void onPostExecute(String result) {
        String TIME_HOST_WRONG = "wronghost";
        String TIME_HOST_TIMEOUT = "timeout";

        // The checks run in order: unknown host, a body containing the Service Unavailable text,
        // then timeout. The result must be non-null because its methods are called directly.
        if (result.equalsIgnoreCase(TIME_HOST_WRONG) == true) {
            new AlertDialog.Builder(activity)
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantFindHostLabel)
                    .setPositiveButton(host.okLabel, new AttendanceWrongHostListener(this))
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(activity)
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantConnectLabel)
                    .setPositiveButton(host.okLabel, new ServiceUnavailableListener(this))
                    .show();
        } else if (result.equalsIgnoreCase(TIME_HOST_TIMEOUT) == true) {
            // The timeout dialog either retries through the host's loadAttendance or, on the
            // negative button, only hides the progress view.
            new AlertDialog.Builder(activity)
                    .setTitle(host.titleTimeoutLabel)
                    .setMessage(host.msgTimeoutLabel)
                    .setPositiveButton(host.tryAgainLabel, new TimeoutRetryListener(this))
                    .setNegativeButton(host.noLabel, new AttendanceWrongHostListener(this))
                    .show();
        } else {
            // parse JSON response
            try {
                // The list is replaced before parsing, so after a JSONException the host holds
                // only the rows parsed so far, while the view keeps its old adapter.
                host.attendanceRows = new ArrayList<>();

                JSONArray jsonData = new JSONArray(result);
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject eachData = jsonData.getJSONObject(i);

                    String attendDate = eachData.getString("AttendanceDate");
                    // A date of "-" ends the loop, skipping that row and every later row; a reply
                    // whose first row has "-" yields zero rows.
                    if (attendDate.equalsIgnoreCase("-")) {
                        break;
                    }

                    AttendanceDay attendanceDay = new AttendanceDay();
                    // Each getString throws JSONException on a missing key, which abandons the
                    // rest of the parse and skips binding the adapter.
                    attendanceDay.setDayInfo(new String[] {
                            eachData.getString("Username"),
                            eachData.getString("ID"),
                            host.localize(eachData.getString("AttendanceDate"), "DATE"),
                            host.localize(eachData.getString("DayType"), "DAYTYPE"),
                            eachData.getString("standardDate")
                    });
                    attendanceDay.setHours(new String[] {
                            eachData.getString("In"),
                            eachData.getString("Out"),
                            eachData.getString("WorkHour"),
                            eachData.getString("OTHour"),
                            eachData.getString("shortHour"),
                            eachData.getString("DiffOTHour")
                    });
                    // The six in-time keys here and the six out-time keys below follow the same
                    // slot order: five numbered entries, then the OT entry.
                    attendanceDay.setInTimes(new String[] {
                            eachData.getString("In1"),
                            eachData.getString("In2"),
                            eachData.getString("In3"),
                            eachData.getString("In4"),
                            eachData.getString("In5"),
                            eachData.getString("InOT")
                    });
                    attendanceDay.setOutTimes(new String[] {
                            eachData.getString("Out1"),
                            eachData.getString("Out2"),
                            eachData.getString("Out3"),
                            eachData.getString("Out4"),
                            eachData.getString("Out5"),
                            eachData.getString("OutOT")
                    });

                    host.attendanceRows.add(attendanceDay);
                }

                // A fresh adapter over the new list is built on every load instead of updating the
                // previous one.
                AttendanceExpandableAdapter listAdapter = new AttendanceExpandableAdapter(activity, host.attendanceRows);
                host.expandableList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                Log.d("attendance count", String.valueOf(host.attendanceRows.size()));

                // reportPending is a one-shot flag: it is cleared before loadPdfReport so that a
                // single pending request starts the report only once.
                if (host.reportPending == 1) {
                    host.reportPending = 0;
                    host.loadPdfReport();
                }
                activity.runOnUiThread(new HideAttendanceProgress(this));
            } catch (JSONException e) {
                // On a parse failure only the progress view is hidden; no dialog is shown.
                Log.d("JSONException", e.getLocalizedMessage());
                activity.runOnUiThread(new HideAttendanceErrorProgress(this));
            }
        }
    }
}
