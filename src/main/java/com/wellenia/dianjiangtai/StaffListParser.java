/*
 * Parses one page of staff records on a worker thread. Each array element becomes a UserInfo that
 * is added to both staffList and allStaffList. It is also upserted into the searchstaff or staff
 * table, depending on searchMode. Progress is published after every record through mainHandler.
 * When the page is done, the dialogs are dismissed and LoadCompleteRunnable rebuilds the grid on
 * the UI thread; the task and the parser share the cancelled flag.
 */
package com.wellenia.dianjiangtai;

import android.content.ContentValues;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.wellenia.dianjiangtai.object.UserInfo;

class StaffListParser implements Runnable {
    final StaffLoadTask task;
    final String json;

    StaffListParser(StaffLoadTask inTask, String json) { task = inTask; this.json = json;}

    @Override
    public void run() {
        try {
            // The body runs at most once because it ends by setting task.cancelled. If the task
            // was cancelled before this thread started, nothing is parsed. The flag is not
            // rechecked between records.
            while (!task.cancelled)
            {
                JSONArray jsonArray = new JSONArray(json);

                // The sync dialog closes as soon as the text parses as an array, before any record
                // is handled.
                if (task.activity.syncDialog != null) {
                    task.activity.syncDialog.dismiss();
                }

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject staffObj = jsonArray.getJSONObject(j);

                    UserInfo staff = new UserInfo();
                    // getString throws JSONException for a missing key, which ends the page at
                    // that record; records handled before it stay in both lists and in the
                    // database.
                    staff.userId = staffObj.getString("userid");
                    staff.name = staffObj.getString("name");
                    staff.gender = staffObj.getString("gender");
                    staff.branch = staffObj.getString("branch");
                    staff.department = staffObj.getString("department");
                    staff.section = staffObj.getString("section");
                    staff.phone = staffObj.getString("phone");
                    staff.email = staffObj.getString("email");
                    // Newlines, tabs and carriage returns become spaces only in the in-memory
                    // address; the database row gets the raw text.
                    staff.address = staffObj.getString("address")
                            .replaceAll("\\n", " ")
                            .replaceAll("\\t", " ")
                            .replaceAll("\\r", " ");
                    staff.cardNo = staffObj.getString("cardno");
                    staff.suspendDate = staffObj.getString("suspendeddate");
                    staff.photo = staffObj.getString("photo");

                    task.activity.staffList.add(staff);
                    task.activity.allStaffList.add(staff);

                    /////////////////////START - check if there are any changes - add or edit the data////////////////////////////////////
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("userid", staffObj.getString("userid"));
                    // The column names differ from the JSON keys in two places: name is stored as
                    // fullname and suspendeddate as suspenddate.
                    contentValue.put("fullname", staffObj.getString("name"));
                    contentValue.put("gender", staffObj.getString("gender"));
                    contentValue.put("branch", staffObj.getString("branch"));
                    contentValue.put("department", staffObj.getString("department"));
                    contentValue.put("section", staffObj.getString("section"));
                    contentValue.put("phone", staffObj.getString("phone"));
                    contentValue.put("email", staffObj.getString("email"));
                    contentValue.put("address", staffObj.getString("address"));
                    contentValue.put("cardno", staffObj.getString("cardno"));
                    contentValue.put("suspenddate", staffObj.getString("suspendeddate"));
                    // The database keeps the photo as decoded bytes, while UserInfo.photo keeps
                    // the Base64 text.
                    contentValue.put("photo", Base64.decode(staffObj.getString("photo"), Base64.DEFAULT));

                    String strFilter = "userid = ?";
                    String[] filterArgs = new String[] { staffObj.getString("userid") };

                    // Upsert by userid: the matching row is updated, and a new row is inserted
                    // only when no row was changed. Records with an empty userid or name still go
                    // to the lists but are never written.
                    if (task.activity.searchMode) {
                        if (staffObj.getString("userid").length() > 0 && staffObj.getString("name").length() > 0) {
                            int intCount = task.activity.database.update("searchstaff", contentValue, strFilter, filterArgs);
                            if (intCount == 0)
                                task.activity.database.insert("searchstaff", null, contentValue);
                        }
                    } else {
                        if (staffObj.getString("userid").length() > 0 && staffObj.getString("name").length() > 0) {
                            int intCount = task.activity.database.update("staff", contentValue, strFilter, filterArgs);
                            if (intCount == 0)
                                task.activity.database.insert("staff", null, contentValue);
                        }
                    }
					/////////////////////END - check if there are any changes - add or edit the data////////////////////////////////////

                    task.activity.progressPercent = ((double) (j + 1) / (double) jsonArray.length()) * 100;

                    // progressPercent is (j + 1) divided by the array length, times 100; the first
                    // of 18 records gives 5.55, shown as 5%. The view update is posted to the main
                    // thread because this worker thread must not touch views.
                    task.activity.mainHandler.post(new ProgressUpdater(this));
                    Log.d(String.valueOf(j) + ". current: " + String.valueOf((int) task.activity.progressPercent) + "%", task.staffActivity.pbStatusView.getText().toString() + " total: " + String.valueOf(jsonArray.length()));
                }
                if (task.activity.syncDialog != null) {
                    task.activity.syncDialog.dismiss();
                }
                if (task.activity.progressDialog != null) {
                    task.activity.progressDialog.dismiss();
                }

                // The grid rebuild is handed to the UI thread; setting cancelled afterwards is
                // what ends the while loop.
                task.activity.getActivity().runOnUiThread(new LoadCompleteRunnable(this));
                task.cancelled = true;
            }
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
            // On a parse failure LoadCompleteRunnable is never posted, so only the grid, the
            // filters and the two dialogs are reset here; pbLayout, searchView and isLoading keep
            // their loading state.
            task.activity.staffGrid.setEnabled(true);
            task.activity.setFilterEnabled(true);
            if (task.activity.syncDialog != null) {
                task.activity.syncDialog.dismiss();
            }
            if (task.activity.progressDialog != null) {
                task.activity.progressDialog.dismiss();
            }
        }
    }
}
