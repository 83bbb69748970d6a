/*
 * Receives a value produced by JavaScript in a WebView, unwraps it when it is a JSON string, and
 * hands it to the bridge method chosen by the activity's pendingRequest: 1 starts a contact
 * lookup, 2 starts a filter list request.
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

class EncryptValueCallback implements ValueCallback {
    final StaffActivity activity;

    EncryptValueCallback(StaffActivity staffActivity) {
        activity = staffActivity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void handleResult(String newValue) {
        JsonReader reader = new JsonReader(new StringReader(newValue));
        // Lenient mode lets the reader parse a bare top-level value such as a quoted string.
        reader.setLenient(true);
        try {
            if(reader.peek() != JsonToken.NULL) {
                if(reader.peek() == JsonToken.STRING) {
                    newValue = reader.nextString();
                    if(newValue != null) {
                        if(!activity.isHidden()) {
                            if(activity.pendingRequest == 1) {
                                activity.jsInterface.getEncryptString(newValue);
                            }
                            else if(activity.pendingRequest == 2) {
                                activity.jsInterface.getFilterEncryptString(newValue);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Read errors are only logged, so no request starts and pendingRequest is left as it
            // was.
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            try {
                // The reader is closed on every path; an error while closing is ignored.
                reader.close();
            } catch (IOException ex) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceiveValue(Object object) {
        // The callback value is cast to String, so a value of any other type throws
        // ClassCastException here.
        handleResult((String)object);
    }
}
