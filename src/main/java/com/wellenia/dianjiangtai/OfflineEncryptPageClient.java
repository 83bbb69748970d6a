/*
 * When the encryption page finishes loading, calls its callofflineencryption function with the
 * clock-in record. Backslashes are doubled before quotes are escaped, because the other order
 * would also double the backslash added before each quote.
 */
package com.wellenia.dianjiangtai;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class OfflineEncryptPageClient extends WebViewClient {

    final OfflineClockInButtonListener listener;
    final String link;

    OfflineEncryptPageClient(OfflineClockInButtonListener listener, String link) {
        this.listener = listener;
        this.link = link;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // escape the value so it stays a single JavaScript string literal
        String escapedLink = this.link.replace("\\", "\\\\").replace("'", "\\'");
        this.listener.activity.runScript("callofflineencryption('" + escapedLink + "');");
    }
}
