/*
 * Unwraps a value delivered as JSON text. When the value is a string, it goes to one of the report
 * activity's bridge methods, chosen by the pending request.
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

class ReportResultCallback implements ValueCallback {

    final ReportActivity activity;

    ReportResultCallback(ReportActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void parseReportResult(String result) {

        JsonReader reader = new JsonReader(new StringReader(result));
        // Lenient mode allows a bare top-level string, which a strict reader rejects.
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String msg = reader.nextString();
                    if (msg != null) {
                        // pendingIndex 1 sends the string to getEncryptString and 2 sends it to
                        // getUserListEncryptString; any other value drops it.
                        if (activity.pendingIndex == 1) {
                            activity.jsBridge.getEncryptString(msg);
                        } else if (activity.pendingIndex == 2){
                            activity.jsBridge.getUserListEncryptString(msg);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Read errors are only logged, and nothing is forwarded.
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceiveValue(Object o) {
        // The value must be a String; anything else throws ClassCastException.
        parseReportResult((String) o);
    }
}
