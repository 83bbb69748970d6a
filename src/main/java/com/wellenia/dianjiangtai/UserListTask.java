/*
 * Fetches a user list in the background, then on the UI thread either raises a status dialog or
 * parses the JSON array into UserInfo records. Records whose ID is not already in the host's
 * filteredUsers are appended to both filteredUsers and userEntries, so repeated loads add to these
 * lists instead of replacing them. A display line is collected for each new record and bound
 * through a new UserListAdapter. A reply made of a single all-empty record means no users and
 * shows an explanatory dialog instead. The progress layout is shown before the request and hidden
 * on every outcome except the error dialogs, whose buttons hide it.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import adapter.UserListAdapter;
import com.wellenia.dianjiangtai.object.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListTask extends AsyncTask<String, Void, String> {
    final AttendanceActivity host;

    public UserListTask(AttendanceActivity host) {
        this.host = host;
    }

    /**
     * Linear, case-insensitive search of filteredUsers by userId that returns true when nothing
     * matches; the cast implies the list is read as untyped.
     */
    private boolean isNewUser(String userId) {
        boolean flag = true;

        for (int i = 0; i < host.filteredUsers.size(); i++) {
            if (((UserInfo) host.filteredUsers.get(i)).userId.equalsIgnoreCase(userId)) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        host.getActivity().runOnUiThread(new ShowUserListProgress(this));
    }

    protected String doInBackground(String... urls) {
        return host.httpGet(urls[0]);
    }

    protected void onCancelled() {
        host.getActivity().runOnUiThread(new HideUserListCancelProgress(this));
    }

    protected void onPostExecute(String result) {
        String TIME_HOST_WRONG = "wronghost";
        String TIME_HOST_TIMEOUT = "timeout";

        Log.d("Result", result);

        // The status checks match the other tasks, but the timeout dialog's retry button reloads
        // the host's login page instead of repeating this request.
        if (result.equalsIgnoreCase(TIME_HOST_WRONG) == true) {
            // display error message
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantFindHostLabel)
                    .setPositiveButton(host.okLabel, new UserListWrongHostListener(this))
                    .show();
        } else if (result.contains("Service Unavailable")) {
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.errorLabel)
                    .setMessage(host.cantConnectLabel)
                    .setPositiveButton(host.okLabel, new UserListServiceUnavailableListener(this))
                    .show();
        } else if (result.equalsIgnoreCase(TIME_HOST_TIMEOUT) == true) {
            // display alert dialog
            new AlertDialog.Builder(host.getActivity())
                    .setTitle(host.titleTimeoutLabel)
                    .setMessage(host.msgTimeoutLabel)
                    .setPositiveButton(host.tryAgainLabel, new UserListTimeoutListener(this))
                    .setNegativeButton(host.noLabel, new UserListWrongHostListener(this))
                    .show();
        } else {
            // parse JSON response
            boolean hideDialog = true;

            // hideDialog starts true and only the single-empty-record case clears it; it then
            // decides whether the adapter is bound.
            try {
                List<String> listEntries = new ArrayList<>();

                JSONArray jsonData = new JSONArray(result);
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject eachData = jsonData.getJSONObject(i);

                    UserInfo user = new UserInfo();
                    // The fields are read before the empty check, so every record needs all five
                    // keys. Otherwise getString throws, and users added earlier in the loop stay
                    // in the host's lists.
                    user.userId = eachData.getString("userid");
                    user.name = eachData.getString("name");
                    user.branch = eachData.getString("branch");
                    user.department = eachData.getString("department");
                    user.section = eachData.getString("section");

                    if(eachData.getString("userid").isEmpty() &&
                            eachData.getString("name").isEmpty() &&
                            eachData.getString("branch").isEmpty() &&
                            eachData.getString("department").isEmpty() &&
                            eachData.getString("section").isEmpty())
                    {
                        // An all-empty record means no users only when it is the sole entry;
                        // otherwise it is skipped. For example, [empty] shows the dialog, while
                        // [empty, user] lists that one user.
                        if (jsonData.length() == 1) {
                            hideDialog = false;

                            host.getActivity().runOnUiThread(new HideUserListProgress(this));

                            new AlertDialog.Builder(host.getActivity())
                                    .setTitle(host.emptyUserListLabel)
                                    .setMessage(host.msgWrongDivisionLabel)
                                    .setPositiveButton(host.okLabel, null)
                                    .show();

                            break;
                        }
                    } else {
                        // Users whose ID was seen in this reply or in an earlier load are dropped
                        // and get no display line.
                        if (isNewUser(user.userId)) {
                            host.filteredUsers.add(user);
                            host.userEntries.add(user);

                            // In right-to-left layouts the line reads name then ID, otherwise ID
                            // then name; for example "N - 42" versus "42 - N".
                            if (host.isRtl) {
                                listEntries.add(eachData.getString("name") + " - " + eachData.getString("userid"));
                            } else {
                                listEntries.add(eachData.getString("userid") + " - " + eachData.getString("name"));
                            }
                        }
                    }
                }

                if (hideDialog) {
                    // The adapter receives only this reply's new lines, while filteredUsers keeps
                    // every user seen so far.
                    UserListAdapter listAdapter = new UserListAdapter(host.appContext, listEntries, host.isRtl);
                    host.userList.setAdapter(listAdapter);

                    host.getActivity().runOnUiThread(new HideUserListResultProgress(this));
                }
            } catch (JSONException e) {
                Log.d("userlist AsyncTask", e.getLocalizedMessage());
                // On a parse failure no adapter is set; only the progress view is hidden.
                host.getActivity().runOnUiThread(new HideUserListErrorProgress(this));
            }
        }
    }
}
