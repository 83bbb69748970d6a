/*
 * Unwraps the JSON string result of a script evaluated in the login web view and dispatches it by
 * the activity's statusCode. A code of 1 goes to getEncryptString, 2 goes to
 * getReportEncryptString, and any other value drops the result. The page listeners set statusCode
 * just before running their scripts, so the code in force when the result arrives decides which
 * request it feeds.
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

class LoginValueCallback implements ValueCallback<String> {
    final LoginActivity activity;

    LoginValueCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceiveValue(String value) { // result (in JSON) can be retrieved here
        JsonReader reader = new JsonReader(new StringReader(value));
        // Lenient parsing accepts a lone quoted string at the top level.
        reader.setLenient(true);
        try {
            // A JSON null, from a script with no result, and any non-string value are ignored.
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String name = reader.nextString(); // retrieve the encrypt string
                    if (name != null) {
                        if (activity.statusCode == 1) {
                            activity.jsInterface.getEncryptString(name); // run JavascriptBridge function
                        } else if (activity.statusCode == 2) {
                            activity.jsInterface.getReportEncryptString(name); // run JavascriptBridge function
                        }
                    }
                }

            }
        } catch (IOException e) {
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            // The reader is closed in finally on every path; a failure while closing is ignored.
            try {
                reader.close();
            } catch (IOException e) {

                // NOOP

            }
        }
    }
}
