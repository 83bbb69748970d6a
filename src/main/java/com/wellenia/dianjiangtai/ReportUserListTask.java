/*
 * Fetches the user list through the activity's fetchText in the background, then handles the reply
 * on the UI thread. An error text opens a dialog. Otherwise the reply is parsed as a JSON array of
 * users, and each non-empty user becomes a spinner label joining id and name. Duplicate labels are
 * dropped, and the ids are kept in a parallel array on the activity. A reply that is a single
 * all-empty entry, or one that cannot be parsed, shows the spinner but hides the select button and
 * bottom layout.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ArabicSpinnerAdapter;
import adapter.DateAdapter;
import com.wellenia.dianjiangtai.object.UserInfo;

public class ReportUserListTask extends AsyncTask<String, Integer, String> {
	final ReportActivity activity;

	public ReportUserListTask(ReportActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		return activity.fetchText(url[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("Result", result);
		// These error checks and their order match ReportTask. The timeout retry here goes through
		// UserListRetryListener.
		if (result.equalsIgnoreCase("wronghost")) {
			new AlertDialog.Builder(activity.context).setTitle(activity.errorLabel).setMessage(activity.cantFindHostMessage).setPositiveButton(activity.okLabel, null).show();
		} else if (result.contains("Service Unavailable")) {
			new AlertDialog.Builder(activity.context).setTitle(activity.errorLabel).setMessage(activity.cantConnectMessage).setPositiveButton(activity.okLabel, null).show();
		} else if (result.equalsIgnoreCase("timeout")) {
			new AlertDialog.Builder(activity.context).setTitle(activity.timeoutTitle).setMessage(activity.timeoutMessage)
					.setPositiveButton(activity.tryAgainLabel, new UserListRetryListener(this))
					.setNegativeButton(activity.noLabel, null)
					.show();
		} else {
			try {
				JSONArray userArray = new JSONArray(result);
				// This stays true unless the array is exactly one all-empty entry. Only in that
				// case does the spinner keep its old adapter.
				boolean setValue = true;
				List<String> contacts = new ArrayList<>();
				List<String> ids = new ArrayList<>();
				for (int i = 0; i < userArray.length(); i++) {
					JSONObject jsonObject = userArray.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					// getString throws JSONException if any of the five keys is missing. That
					// sends the whole reply to the catch block, so no spinner is filled.
					userInfo.userId = jsonObject.getString("userid");
					userInfo.name = jsonObject.getString("name");
					userInfo.branch = jsonObject.getString("branch");
					userInfo.department = jsonObject.getString("department");
					userInfo.section = jsonObject.getString("section");
					// A single all-empty entry means there are no users to list
					if (jsonObject.getString("userid").isEmpty() && jsonObject.getString("name").isEmpty() && jsonObject.getString("branch").isEmpty() && jsonObject.getString("department").isEmpty() && jsonObject.getString("section").isEmpty()) {
						// An all-empty entry inside a longer array is just skipped. Only a
						// one-element array ends the loop and hides the controls.
						if (userArray.length() == 1) {
							setValue = false;
							activity.spinUser.setVisibility(View.VISIBLE);
							activity.pbUserStatus.setVisibility(View.GONE);
							activity.btnSelect.setVisibility(View.GONE);
							activity.layoutBottom.setVisibility(View.GONE);
							break;
						}
					} else {
						String text = "";
						if (activity.isArabic) {
							// In Arabic mode, name "A" and id "7" give "A - 7". Otherwise they
							// give "7 - A".
							text = jsonObject.getString("name") + " - " + jsonObject.getString("userid");
							// A duplicate label is skipped together with its id. This keeps
							// contacts and ids the same length, so index i in one matches index i
							// in the other.
							if (!contacts.contains(text)) {
								contacts.add(text);
								ids.add(jsonObject.getString("userid"));
							}
						} else {
							text = jsonObject.getString("userid") + " - " + jsonObject.getString("name");
							if (!contacts.contains(text)) {
								contacts.add(text);
								ids.add(jsonObject.getString("userid"));
							}
						}
					}
				}
				// This is assigned even when setValue is false, and in that case the array is
				// empty.
				activity.userIds = ids.toArray(new String[0]);

				if (setValue) {
					final String[] items = new String[contacts.size()];
					for (int i = 0; i < contacts.size(); i++) {
						items[i] = contacts.get(i);
					}

					if (activity.isArabic) {
						// Both adapters get the same items. Either way the spinner is shown and
						// the user progress bar is hidden.
						ArabicSpinnerAdapter adapter = new ArabicSpinnerAdapter(activity.context, items);
						activity.spinUser.setAdapter(adapter);
						activity.spinUser.setVisibility(View.VISIBLE);
						activity.pbUserStatus.setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
					} else {
						DateAdapter adapter = new DateAdapter(activity.context, items);
						activity.spinUser.setAdapter(adapter);
						activity.spinUser.setVisibility(View.VISIBLE);
						activity.pbUserStatus.setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				// A parse failure happens before userIds is assigned, so the activity keeps its
				// previous ids.
				Log.d("userlist AsyncTask", e.getLocalizedMessage());
				// An unreadable reply leaves no users to list, as an empty one does
				activity.spinUser.setVisibility(View.VISIBLE);
				activity.pbUserStatus.setVisibility(View.GONE);
				activity.btnSelect.setVisibility(View.GONE);
				activity.layoutBottom.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}
