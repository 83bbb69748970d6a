/*
 * Fetches the user's work code list on a background thread and shows a pick list of codes on the
 * UI thread. onPreExecute opens a progress dialog, doInBackground passes the first URL to the
 * activity's fetchUrl, and onPostExecute closes the dialog and branches on the reply text. The
 * replies "wronghost", "Service Unavailable" and "timeout" each show an error dialog. Any other
 * reply is parsed as a JSON array of work codes, which is stored in the activity's records list
 * and offered through showWorkCodeDialog.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.wellenia.dianjiangtai.object.WorkCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Lists down the work codes for the user
public class ClockInTask extends AsyncTask<String, Void, String> {
	final ClockInActivity activity;
	public ClockInTask(ClockInActivity activity) {
		this.activity = activity;
	}

	/**
	 * Created in onPreExecute and dismissed in onCancelled or onPostExecute; null before the task
	 * starts, which is why both callbacks check it.
	 */
	private ProgressDialog dialog;

	@Override
	protected String doInBackground(String... urls) {
		// Only the first URL is used; extra arguments are ignored.
		return activity.fetchUrl(urls[0]);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//Show data processing progress dialog
		dialog = new ProgressDialog(activity.getActivity());
		dialog.setMessage(activity.dataProcessingText);
		// Not cancelable, so the user cannot dismiss it while the request runs; only the task's
		// own callbacks close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onCancelled() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onPostExecute(String response) {
		//dismiss data processing dialog
		if (dialog != null) {
			dialog.dismiss();
		}
		// The sentinel checks run before JSON parsing. "wronghost" and "timeout" are matched
		// ignoring case, while "Service Unavailable" matches anywhere in the reply and is
		// case-sensitive. The timeout dialog's retry button goes through ClockInTimeoutListener,
		// which reloads the login page rather than re-running this task.
		if (response.equalsIgnoreCase("wronghost")) {
			//can't find server
			new AlertDialog.Builder(activity.getActivity())
					.setTitle(activity.errorTitle)
					.setMessage(activity.cantFindHostError)
					.setPositiveButton(activity.okText, null).show();
		} else if (response.contains("Service Unavailable")) {
			new AlertDialog.Builder(activity.getActivity())
					.setTitle(activity.errorTitle)
					.setMessage(activity.cantConnectError)
					.setPositiveButton(activity.okText, null).show();
		} else if (response.equalsIgnoreCase("timeout")) {
			//server is unreachable
			new AlertDialog.Builder(activity.getActivity())
					.setTitle(activity.titleTimeoutText)
					.setMessage(activity.timeoutMessage)
					.setPositiveButton(activity.retryButtonText,
							new ClockInTimeoutListener(this))
					.setNegativeButton(activity.noText, null).show();
		} else {
			JSONArray jsonRespond = null;
			try {
				jsonRespond = new JSONArray(response);
				if (jsonRespond.length() == 0) {
					// workcode is not found
					new AlertDialog.Builder(activity.getActivity())
							.setTitle(activity.errorTitle)
							.setMessage(activity.workCodeEmptyMessage)
							.setPositiveButton(activity.okText, null).show();
				} else {
					// records is replaced, not appended to, so each successful reply discards the
					// codes from an earlier run.
					activity.records = new ArrayList<WorkCode>();
					for (int i = 0; i < jsonRespond.length(); i++) {
						// Entries whose workcode is "0" are skipped. For example, codes "0", "A1"
						// and "B2" yield records A1 and B2, while "0" alone leaves the list empty
						// and shows the same empty message as an empty array.
						JSONObject workCode = jsonRespond.getJSONObject(i);
						// do not collect 0 workcode
						if (!workCode.getString("workcode").equalsIgnoreCase("0")) {
							WorkCode record = new WorkCode();
							record.set(workCode.getString("workcode"),
									workCode.getString("remark"));
							activity.records.add(record);
						}
					}
					if (activity.records.size() == 0) {
						new AlertDialog.Builder(activity.getActivity())
								.setTitle(activity.errorTitle)
								.setMessage(activity.workCodeEmptyMessage)
								.setPositiveButton(activity.okText, null)
								.show();
					} else {
						// items is built in the same order as records, so position i in items
						// refers to records.get(i).
						String[] items = new String[activity.records.size()];
						for (int i = 0; i < activity.records.size(); i++) {
							items[i] = activity.records.get(i).getCode();
						}

						activity.showWorkCodeDialog(items);
					}
				}
			} catch (JSONException e) {
				// A missing "workcode" or "remark" key also throws JSONException and ends up here,
				// showing the connection error.
				Log.d("JSONException", e.getLocalizedMessage());
				// A reply that is not the work code list, such as an error page
				new AlertDialog.Builder(activity.getActivity())
						.setTitle(activity.errorTitle)
						.setMessage(activity.cantConnectError)
						.setPositiveButton(activity.okText, null).show();
			}
		}
	}
}
