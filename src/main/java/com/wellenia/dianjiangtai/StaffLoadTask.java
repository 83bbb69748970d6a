/*
 * Loads staff contacts in stages as an AsyncTask. doInBackground fetches urls[0] through the
 * activity's httpGet, and onPostExecute passes the reply to handleResponse. Error replies reset
 * the loading UI and show a dialog. At loadStage 0 a good reply carries the total count; the page
 * count is derived from it before loadStaffContact is called. At later stages the reply is a page
 * of records, parsed by StaffListParser on its own thread.
 */
package com.wellenia.dianjiangtai;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.StaffGridAdapter;
import com.wellenia.dianjiangtai.object.UserInfo;

public class StaffLoadTask extends AsyncTask<String, Integer, String> {
    final StaffActivity activity;
    public StaffActivity staffActivity;
    /**
     * Thread running StaffListParser for the latest data page; it stays null until a stage after 0
     * receives data, and onCancelled joins it.
     */
    Thread loaderThread = null;
    /**
     * Set by onCancelled and by StaffListParser after it finishes its page; the parser's loop runs
     * only while this is false.
     */
    boolean cancelled = false;

    public StaffLoadTask(StaffActivity inActivity) {
        activity = inActivity;
    }

    @Override
    protected String doInBackground(String... urls) {
        return fetchData(urls);
    }

    protected String fetchData(String... urls) {
        // Only urls[0] is fetched; any further URLs are ignored.
        return activity.httpGet(urls[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // At stage 0 the full progress layout stays visible while the total is fetched.
        this.activity.pbLayout.setVisibility(View.VISIBLE);
        // Stages after the first are "load more" requests, so the full-screen progress layout is
        // hidden again and search is locked until LoadCompleteRunnable or an error reply re-enables it.
        if (this.activity.loadStage != 0) {
            this.activity.isLoading = true;
            this.activity.staffGrid.smoothScrollToPosition(this.activity.staffGrid.getCount() - 1);
            this.activity.pbTitleView.setVisibility(View.GONE);
            this.activity.pbStatusView.setVisibility(View.GONE);
            this.activity.pbLayout.setVisibility(View.GONE);
            activity.pbStatusView.invalidate();

            this.activity.searchView.setEnabled(false);
        }
    }

    @Override
    protected void onPostExecute(String json) {
        handleResponse(json);
    }

    protected void handleResponse(String json) {
        // Replies are checked in this order: empty; exactly "wronghost", ignoring case; any reply
        // containing "Service Unavailable"; exactly "timeout". Anything else is treated as data.
        // Only this empty-reply branch also dismisses the sync and progress dialogs.
        if (json.isEmpty()) {
            this.activity.setFilterEnabled(true);
            this.activity.pbLayout.setVisibility(View.GONE);
            this.activity.searchView.setEnabled(true);
            this.activity.isLoading = false;
            if (activity.syncDialog != null) {
                activity.syncDialog.dismiss();
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            // The OK button has a null listener, so tapping it just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
            builder.setTitle(activity.errorText)
                    .setMessage(activity.loginAgainText)
                    .setPositiveButton(activity.okText, null).show();
        }
        else if(json.equalsIgnoreCase("wronghost"))
        {
            this.activity.setFilterEnabled(true);
            this.activity.pbLayout.setVisibility(View.GONE);
            this.activity.searchView.setEnabled(true);
            this.activity.isLoading = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
            builder.setTitle(activity.errorText)
                    .setMessage(activity.cantFindHostText)
                    .setPositiveButton(activity.okText, null).show();
        }
        else if (json.contains("Service Unavailable")) {
            this.activity.setFilterEnabled(true);
            this.activity.pbLayout.setVisibility(View.GONE);
            this.activity.searchView.setEnabled(true);
            this.activity.isLoading = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
            builder.setTitle(activity.errorText)
                    .setMessage(activity.cantConnectText)
                    .setPositiveButton(activity.okText, null).show();
        }
        else if(json.equalsIgnoreCase("timeout")) {
            this.activity.setFilterEnabled(true);
            this.activity.pbLayout.setVisibility(View.GONE);
            this.activity.searchView.setEnabled(true);
            this.activity.isLoading = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
            // Only the timeout case offers a retry, which restarts loading through
            // StaffLoadRetryListener.
            builder.setTitle(activity.timeoutTitle)
                    .setMessage(activity.timeoutMessage)
                    .setPositiveButton(activity.tryAgainText, new StaffLoadRetryListener(this))
                    .setNegativeButton(activity.noText, null).show();
        }
        else {
            // Stage 0 expects a JSON object whose "total" string holds the record count.
            if (this.activity.loadStage == 0) //total data
            {
                // start loading staff
                this.activity.staffList = new ArrayList<UserInfo>();
                // Both lists are replaced on every stage-0 reply, so later pages append to fresh
                // lists.
                this.activity.allStaffList = new ArrayList<UserInfo>();

                try {
                    JSONObject jsonObj = new JSONObject(json);

                    // total arrives as a string and is converted with Integer.parseInt.
                    int intTotal = Integer.parseInt(jsonObj.getString("total"));

                    // number of pages at 18 entries per page
                    Log.d("before", String.valueOf(intTotal));
                    Log.d("total / 18.0", String.valueOf(intTotal / 18.0));

                    // The page count goes to searchPageCount in search mode and to browsePageCount otherwise;
                    // ceil keeps a partial last page, e.g. 37 staff / 18.0 = 2.06, giving 3 pages.
                    if (this.activity.searchMode) {
                        this.activity.searchPageCount = (int) Math.ceil(intTotal / 18.0);
                        // Only the counters for the current mode change; the other mode's page
                        // count and offset keep their values.
                        this.activity.searchOffset += 1;
                    } else {
                        this.activity.browsePageCount = (int) Math.ceil(intTotal / 18.0);
                        this.activity.browseOffset += 1;
                    }
                } catch (JSONException e) {
                    // If the reply is not valid JSON, the page count keeps its earlier value and
                    // the pages check below uses that value.
                    Log.d("JSONException", e.getMessage());
                    if (activity.syncDialog != null) {
                        activity.syncDialog.dismiss();
                    }
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                }

                // Zero pages means there is no staff. The grid then gets an empty adapter and a
                // footer that shows noDataText with its spinner hidden, and the grid is disabled
                // so nothing can be tapped. Otherwise loadStaffContact starts the next request.
                int pages = this.activity.searchMode ? this.activity.searchPageCount : this.activity.browsePageCount;
                if (pages == 0) {
                    StaffGridAdapter staffAdapter = new StaffGridAdapter(activity.getActivity(),
                            this.activity.staffList, this.activity.screenWidth, false);
                    this.activity.staffGrid.invalidateViews();

                    this.activity.pbTitleView.setVisibility(View.GONE);
                    this.activity.pbStatusView.setVisibility(View.GONE);
                    this.activity.pbLayout.setVisibility(View.GONE);

                    if (this.activity.footerView != null) {
                        this.activity.staffGrid.removeFooterView(this.activity.footerView);
                    }

                    LayoutInflater footInflater = (LayoutInflater) this.activity.appContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    this.activity.footerView = footInflater.inflate(R.layout.staff_loadmore_footer, null, false);
                    this.activity.progressBar = (ProgressBar) this.activity.footerView.findViewById(R.id.pbfooter_staff);
                    this.activity.progressBar.setVisibility(View.GONE);
                    this.activity.titleView = (TextView) this.activity.footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                    this.activity.titleView.setText(this.activity.noDataText);

                    this.activity.staffGrid.addFooterView(this.activity.footerView);
                    this.activity.footerView.setClickable(false);
                    this.activity.staffGrid.setEnabled(false);
                    this.activity.staffGrid.setAdapter(staffAdapter);
                    staffAdapter.notifyDataSetChanged();

                    this.activity.setFilterEnabled(true);
                } else {
                    this.activity.loadStaffContact();
                }
            } else {
                Log.d("jsonObj", "enter");

                // Parsing and database writes run on their own thread so onPostExecute returns at
                // once; the parser reports back through mainHandler and runOnUiThread.
                this.loaderThread = new Thread(new StaffListParser(this, json));
                this.loaderThread.start();
            }
        }
    }

    @Override
    protected void onCancelled() {
        activity.setFilterEnabled(true);
        cancelled = true;
        if (loaderThread != null && loaderThread.isAlive()) {
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                Log.d("InterruptedException", e.getMessage());
                e.printStackTrace();
            }
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
