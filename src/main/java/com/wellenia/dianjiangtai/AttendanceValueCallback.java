/*
 * Receives the string result of a script evaluated in the attendance screen's web view and hands
 * it to one of four bridge methods. The result arrives as JSON text, so a JsonReader unwraps a
 * quoted string. A JSON null, any non-string token or a read error passes nothing on. The
 * activity's pendingIndex is read only when the result arrives, so it must already name the
 * request: values 1 to 4 each pick one bridge method, and any other value drops the result.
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

class AttendanceValueCallback implements ValueCallback<String> {
    final AttendanceActivity activity;

    AttendanceValueCallback(AttendanceActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceiveValue(String value) { // result (in JSON) can be retrieved here
        JsonReader reader = new JsonReader(new StringReader(value));
        // Lenient mode lets the reader accept a bare top-level value such as a single quoted
        // string, which a strict reader would reject.
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String encrypted = reader.nextString(); // retrieve the encrypt string
                    if (encrypted != null) {
                        if (activity.pendingIndex == 1) {
                            activity.jsBridge.getEncryptString(encrypted); // run JavascriptBridge function
                        } else if (activity.pendingIndex == 2) {
                            activity.jsBridge.getReportEncryptString(encrypted); // run JavascriptBridge function
                        } else if (activity.pendingIndex == 3) {
                            activity.jsBridge.getFilterEncryptString(encrypted); // run JavascriptBridge function
                        } else if (activity.pendingIndex == 4) {
                            activity.jsBridge.getUserListEncryptString(encrypted); // run JavascriptBridge function
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            // The reader is closed in finally, so it is released whether parsing succeeded or
            // threw; a failure while closing is ignored.
            try {
                reader.close();
            } catch (IOException e) {
                // NOOP
            }
        }
    }
}
