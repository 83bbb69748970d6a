/*
 * Receives the result of a script evaluation in the notification WebView and forwards it to the
 * bridge method chosen by activity.pendingRequest. The value arrives JSON-encoded, so a JSON
 * string is unwrapped to its plain text; null results and non-string results such as numbers or
 * objects are dropped.
 */
package com.wellenia.dianjiangtai;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.io.StringReader;

class NotificationJsonCallback implements ValueCallback {

    final NotificationActivity activity;

    NotificationJsonCallback(NotificationActivity na) {

        activity = na;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceiveValue(Object o) {

        // The cast assumes a String, which is the type WebView script evaluation delivers to its
        // callback.
        handleEncryptedValue((String) o);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void handleEncryptedValue(String json) {

        JsonReader reader = new JsonReader(new StringReader(json));
        // Lenient mode accepts a bare top-level value such as a quoted string, which a strict
        // android.util.JsonReader would reject because it expects an object or array at the top
        // level.
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    // nextString removes the JSON quoting and escapes, giving the text the script
                    // returned.
                    String encrypted = reader.nextString();
                    // The routing depends on pendingRequest set by the WebViewClient whose page
                    // finished last; overlapping requests would overwrite it.
                    if (encrypted != null) {
                        // Pass the encrypted value to the request that asked for it
                        if (activity.pendingRequest == 1) {
                            activity.jsInterface.getEncryptString(encrypted);
                        } else if (activity.pendingRequest == 2) {
                            activity.jsInterface.getFilterEncryptString(encrypted);
                        } else if (activity.pendingRequest == 3) {
                            // A pendingRequest other than 1, 2 or 3 leaves the unwrapped value
                            // unused.
                            activity.jsInterface.getCountEncryptString(encrypted);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is logged and the result is dropped, so no request is started.
            Log.e("TAG", "NotificationActivity: IOException", e);
        } finally {
            try {
                // Errors while closing the reader over an in-memory string are ignored.
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
