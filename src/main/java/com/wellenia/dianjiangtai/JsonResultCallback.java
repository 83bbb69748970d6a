/*
 * Receives the result of a script evaluation as a JSON-encoded string and decodes it. It forwards
 * the text to one of three ClockInJsBridge methods, chosen by encryptResultTarget, which the page
 * clients set before running their scripts.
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

/**
 * Routes a JS result string to the bridge method picked by encryptResultTarget.
 */
class JsonResultCallback implements ValueCallback{
	final ClockInActivity activity;
	
	JsonResultCallback(ClockInActivity activity){
		this.activity = activity;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void handleResult(String result){
		// The value arrives JSON-encoded. For example, the script string abc arrives wrapped in
		// quotes, and nextString reads it back as abc.
		JsonReader jsonReader = new JsonReader(new StringReader(result));
		jsonReader.setLenient(true);
        try {
           // A null result or any non-string token, such as a number or object, is skipped without
           // a call.
           if (jsonReader.peek() != JsonToken.NULL) {
              if (jsonReader.peek() == JsonToken.STRING) { 
                  String msg = jsonReader.nextString();
                  if (msg != null) {
                	  // 1 goes to the clock-in path, 2 to the work-code path and 3 to the offline
                	  // path; any other value drops the message.
                	  if (activity.encryptResultTarget == 1){
                		  Log.d("msg", msg);
                		  activity.jsBridge.getEncryptString(msg);
                	  }
                	  else if (activity.encryptResultTarget == 2){
                		  activity.jsBridge.getWorkCodeEncryptString(msg);
                	  }
                	  else if (activity.encryptResultTarget == 3){
                		  activity.jsBridge.getOfflineEncryptString(msg);
                	  }
                  }
              }
           }
        } catch (IOException e) {
           Log.e("TAG", "MainActivity: IOException", e);
        } finally {
           // The reader is closed whether or not parsing failed, and an error on close is ignored.
           try {
              jsonReader.close();
           } catch (IOException ignored) {
           }
        }
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceiveValue(Object arg0) {
		// The cast expects the callback to be given strings.
		handleResult((String) arg0);
	}
}
