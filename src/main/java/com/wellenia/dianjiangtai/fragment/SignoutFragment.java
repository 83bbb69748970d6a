/*
 * Runs a sign-out sequence as soon as the fragment's view is created: onCreateView calls
 * initialize, which loads the shared preferences and then calls initWebView, followed by
 * checkArabicLanguage. initWebView reads the stored account values, records the sign-out flag,
 * asks the host activity to go back, and loads a bundled HTML page whose SignoutWebViewClient is
 * handed the values joined with pipes. runScript sends JavaScript to that page, and httpGet
 * fetches a URL and reduces network failures to the strings "timeout" or "wronghost". The prefs
 * field must be set before initWebView runs, so initialize keeps that order.
 */
package com.wellenia.dianjiangtai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wellenia.dianjiangtai.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SignoutFragment extends Fragment{

    public LayoutInflater inflater;
    public ViewGroup container;
    public View rootView;

    private WebView webView;
    private Context context;
    private int mode;
    private String language;

    private boolean arabic = false;

    SharedPreferences prefs;
    private SharedPreferences languagePrefs;

    private String username;
    private String password;
    private String mobileId;
    private String server;

    SignoutJsInterface jsInterface;

    /**
     * readLine strips line separators, so lines are joined with nothing between them ("a\nb" gives
     * "ab"), and the stream is closed even if a read throws.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(
                is));

        String str = "", line;

        try {
            while ((line = bReader.readLine()) != null) {
                str += line;
            }
        } finally {
            is.close();
        }
        return str;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private void initWebView(View view) {

        // Built from the application context that initialize stores, so initialize must run before
        // this method.
        webView = new WebView(this.context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // The two file-URL access settings are only called on API 16 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // Bridge between the Java layer and the JavaScript layer
        jsInterface = new SignoutJsInterface(this);
        webView.addJavascriptInterface(jsInterface, "JSInterface");

        // Load the stored credentials, whichever server is chosen
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");
        // Unlike the other three values, server falls back to "0" instead of an empty string.
        server = prefs.getString("server", "0");

        // commit writes synchronously, so the sign-out flag is stored before the page starts
        // loading.
        prefs.edit().putBoolean("issignout", true).commit();

        String notification = prefs.getString("notification", "true");
        // Only a case-insensitive "false" is rewritten, as lowercase "false" (so "FALSE" becomes
        // "false"); any other value is left unchanged.
        if(notification.equalsIgnoreCase("false")) {

            prefs.edit().putString("notification", String.valueOf(false)).commit();
        }

        // The cast requires the host to be MainActivity, and back navigation is requested before
        // the page is loaded.
        final MainActivity parent = (MainActivity)getActivity();
        parent.onBackPressed();

        // Fields are joined in a fixed order, for example "u|p|m|0"; a value that itself contains
        // "|" would shift the fields after it.
        String data = username+"|"+password+"|"+mobileId+"|"+server;
        // The log line repeats the data string with the password replaced by asterisks.
        Log.d("signout", username+"|***|"+mobileId+"|"+server);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SignoutWebViewClient(this, data));

        // API 19 and later load the kitkat page with a "#notification-launch" fragment; older
        // versions load enc.html.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
        }
        else {

            webView.loadUrl("file:///android_asset/www/enc.html");
        }
    }

    /**
     * Only a case-insensitive "ar" sets the flag; any other value leaves it at its current value,
     * which starts as false.
     */
    private void checkArabicLanguage() {

        String nowLanguage = prefs.getString("language", "en");
        if(nowLanguage.equalsIgnoreCase("ar")) {

            arabic = true;
        }
    }

    /**
     * From API 19, evaluateJavascript returns the script's result to SignoutScriptCallback; older
     * versions run the script through a javascript: URL, so no result comes back.
     */
    final void runScript(final String script) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.evaluateJavascript(script, new SignoutScriptCallback(this));
        }
        else {

            webView.loadUrl("javascript:"+script);
        }
    }

    /**
     * Returns the response body, an empty string if the entity has no content stream, "timeout"
     * for connect failures or exceptions without a message, and "wronghost" for any other
     * exception.
     */
    public String httpGet(String uri) {

        String result = "";
        HttpClient client = null;

        try {

            HttpGet httpRequest = new HttpGet(uri);

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 20000 ms, which is 20 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
            HttpConnectionParams.setSoTimeout(httpParameters, 20000);

            client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(httpRequest);
            HttpEntity entity = response.getEntity();

            InputStream is = entity.getContent();

            if(is != null) {

                result = readStream(is);
            }
        }
        catch(ConnectTimeoutException e) {

            Log.d("ConnectTimeoutException", e.getMessage());
            result = "timeout";
        }
        catch(ConnectException e) {

            Log.d("ConnectException", e.getMessage());
            result = "timeout";
        }
        catch(Exception e) {

            if(e.getMessage() == null) {

                result = "timeout";
            }
            else {

                e.printStackTrace();
                result = "wronghost";
            }
        }
        finally {

            // Shutting down the connection manager in finally releases the connection on success
            // and on failure alike.
            if(client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return result;
    }
    
    /**
     * The preferences are loaded before initWebView because that method reads prefs directly.
     */
    public void initialize() {

        context = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).setCurrentFragment("signout", getTag());
        Log.d("fragment tag", "signout - " + getTag());

        languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);

        prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
        mode = prefs.getInt("mode", 0);
        language = prefs.getString("language", "en");

        initWebView(rootView);
        checkArabicLanguage();
    }
    
    @Override   
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        // initialize runs again each time the view is created, so the whole sign-out sequence
        // repeats whenever the view is recreated.
        initialize();
        return rootView;
    }
}
