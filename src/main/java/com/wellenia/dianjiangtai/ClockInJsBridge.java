/*
 * Receives encrypted strings from the page's script and builds a server URL under serverAddress
 * and serverService for each. An online clock-in starts a ClockInSubmitTask, an offline one goes
 * to showSubmitFailure, and a work-code request starts a ClockInTask. JsonResultCallback also
 * calls these methods directly.
 */
package com.wellenia.dianjiangtai;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class ClockInJsBridge {
	final ClockInActivity activity;
    
    public ClockInJsBridge(ClockInActivity activity){
    	this.activity = activity;
    }
	
	@JavascriptInterface
	public void getEncryptString(String str){
		// str is appended after "link=" as given, with no URL encoding here.
		String clockurl = "http://" + activity.serverAddress + "/" + activity.serverService + "/checkInOut.aspx?link=" + str;
		// The bridge thread is not the UI thread, so the task (and its progress dialog) starts there.
		activity.getActivity().runOnUiThread(() -> {
			activity.submitTask = new ClockInSubmitTask(activity);
		    activity.submitTask.execute(clockurl);
		});
		// Runs right after the post, so the log may appear before the task starts.
		Log.d("clock in url", clockurl);
	}
	
	@JavascriptInterface
	public void getOfflineEncryptString(String str){
		String clockurl = "http://" + activity.serverAddress + "/" + activity.serverService + "/checkInOut.aspx?link=" + str;
		activity.getActivity().runOnUiThread(() -> activity.showSubmitFailure(clockurl));
		Log.d("clock in url", clockurl);
	}
	
	@JavascriptInterface
    public void getWorkCodeEncryptString(String str){
		String workcodeurl = "http://" + activity.serverAddress + "/" + activity.serverService + "/getWorkCode.aspx?link=" + str;
		Log.d("workcode url", workcodeurl);
		// As in getEncryptString, the task is created and started on the UI thread.
		activity.getActivity().runOnUiThread(() -> {
			activity.workCodeTask = new ClockInTask(activity);
			activity.workCodeTask.execute(workcodeurl);
		});
    }
}
