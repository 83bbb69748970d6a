/*
 * Turns a value delivered as JSON text into a plain string and hands it to the offline activity's
 * bridge as its encrypted string. A JSON null or any non-string value is dropped.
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

class EncryptResultCallback implements ValueCallback {

    final OfflineActivity activity;

    EncryptResultCallback(OfflineActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void parseEncryptResult(String result) {

        JsonReader reader = new JsonReader(new StringReader(result));
        // Lenient mode lets the reader accept a bare top-level string such as "abc", which a
        // strict reader rejects.
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String msg = reader.nextString();
                    if (msg != null) {
                            activity.jsBridge.getOfflineEncryptString(msg);
                    }
                }
            }
        } catch (IOException e) {
            // A read error is only logged, so nothing reaches the bridge.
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
        // The value must be a String; any other type throws ClassCastException.
        String result = (String) o;
        parseEncryptResult(result);
    }
}
