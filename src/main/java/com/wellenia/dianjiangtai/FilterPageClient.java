/*
 * Once the filter page has loaded, sets pendingIndex to 3 and calls callfilterencryption with the
 * stored URL, quoted into a script string literal.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.json.JSONObject;

class FilterPageClient extends WebViewClient {
	final AttendanceActivity activity;
	final String url;
	
	FilterPageClient(AttendanceActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}
	
    /**
     * The url parameter is ignored; this.url from the constructor is the one passed to the script.
     */
    public void onPageFinished(WebView view, String url) {
    	activity.pendingIndex = 3;
    	activity.evaluateScript("callfilterencryption(" + JSONObject.quote(this.url) + ");");
    }
}
