/*
 * Lets the user pick one of two server types in a spinner and then connect. At spinner position
 * cloudIndex, a username|password|mobileid payload goes through a hidden WebView page that has a
 * JavaScript bridge; at the other position, the two text fields are read as host and port and a
 * URL is fetched by a login task. onCreate loads preferences, binds views, loads labels from the
 * language store with resource fallbacks, fills the spinner and restores the saved choice.
 * updateHints, runScript, fetchUrl and saveServerSelection are not private, so helper objects
 * handed this activity can reach them. The DianJiangTai preference file holds the saved server,
 * credentials, host, port and the first-login flag that blocks Back and hides Done.
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ConnectionActivity extends Activity
{
	// Spinner position for the cloud path; onConnectClicked and saveServerSelection compare
	// against it, and onCreate's adapter puts the cloud label first, at position 0, to match.
	static int cloudIndex = 0;

	// Read from the firstlogin preference only in onPrepareOptionsMenu; until that runs it stays
	// false, so Back finishes the activity.
	private boolean firstLogin; 

	Context context = this;

	private EditText username;
	private EditText password;
	private TextView un_desc;	
	private TextView pw_desc;
	private Button btn_connect;
	private WebView webView;
	Spinner sp_server;

	// prefs holds the server choice, credentials, host and port; langPrefs holds translated labels
	// and is opened in setupActionBar.
	private SharedPreferences prefs, langPrefs;

	// constant for actionbar
	private String timeteccloudStr;
	private String timetecwebStr;
	private String undescStr;
	private String pwdescStr;
	private String textfieldcheckStr;
	private String resetStr;
	private String doneStr;
	private String usernameStr;
	private String pwopenStr;
	String cloudServerName;
	String serverServiceName;

	MenuItem resetItem;
	MenuItem doneItem;
	Menu _menu;

	// Exposed to scripts in the hidden page under the name JSInterface.
	ConnectionJsBridge jsBridgeCon;
	private String dnsopenStr;
	private String dndescStr;
	private String portopenStr;
	private String pordescStr;
	
	// Task started by the last non-cloud connect; stays null until the first one.
	ConnectionLoginTask loginTask = null;

	// Besides hiding the title and icon, this opens the language store, so onCreate must call it
	// before loadStrings, which reads langPrefs.
	private void setupActionBar(Intent intent) {
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);			

		langPrefs = getSharedPreferences ("DianJiangTai_Language", Context.MODE_PRIVATE);
	}
	
	//Read webs output into a complete sentence
	private static String readStream(InputStream in) throws IOException {
		  // Lines are joined with no separator, so line breaks are dropped: a body of the lines
		  // "ok" and "1" returns "ok1", and an empty stream returns an empty string.
		  BufferedReader streamReader = new BufferedReader(new  InputStreamReader(in));
		  String response = "";
		  String inputStr;
		  
		  // Read each line and add it to a response
		  while ((inputStr = streamReader.readLine()) != null)
		  {
		      response += inputStr;
		  }
		  // The input stream is closed here, so callers must not read it again.
		  in.close();
		  return response;
	}

	// Must run after setContentView because it looks up views by id. The WebView is built in code
	// and not added to the layout here; it only loads the asset pages and runs scripts for the
	// cloud login.
	private void bindViews() {		

		sp_server = (Spinner) findViewById(R.id.spin_connection);
		sp_server.setOnItemSelectedListener(new ConnectionSpinnerListener(this));	

		username = (EditText)findViewById(R.id.et_connection_username);

		password = (EditText)findViewById(R.id.et_connection_password);

		un_desc = (TextView)findViewById(R.id.tv_connection_undesc);

		pw_desc = (TextView)findViewById(R.id.tv_connection_pwdesc);

		btn_connect = (Button) findViewById(R.id.btn_connection);
		btn_connect.setOnClickListener(new ConnectionClickListener(this));

		webView =new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// From Jelly Bean on, pages loaded from file URLs may also read other file and network
			// origins.
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		
		jsBridgeCon = new ConnectionJsBridge (this);
		webView.addJavascriptInterface(jsBridgeCon, "JSInterface");
	}

	//set hints and descriptions for the selected server type
	void updateHints(int option)
	{
		// Option 0 shows account hints; any other value shows host and port hints from the saved
		// ip and port, or the translated placeholders when none are saved.
		if (option == 0)
		{				
			String pass_hint = prefs.getString("password", "");
			String pass ="";
			if(pass_hint.isEmpty())
			{
				pass = pwopenStr;
			}
			else
			{
				// A saved password is shown only as stars of the same length: a saved "abc12"
				// gives the hint "*****".
				for (int i = 0 ; i< pass_hint.length() ; i++)
				{
					pass = pass + "*";
				}
			}

			String username_hint = prefs.getString("username", "");
			if(username_hint.isEmpty())
			{
				username_hint = usernameStr;
			}

			password.setHint(pass);
			username.setHint(username_hint);
			// Masks the typed text again after the host/port branch unmasked it.
			password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			un_desc.setText(undescStr);
			pw_desc.setText(pwdescStr);
		}
		else
		{
			username.setHint(prefs.getString("ip", dnsopenStr));
			password.setHint(prefs.getString("port", portopenStr));

			// Drops the password masking so the typed port stays visible.
			password.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

			un_desc.setText(dndescStr);
			pw_desc.setText(pordescStr);


		}
	}
	
	// From KitKat on, the script result goes to the value callback; older versions run it through
	// a javascript: URL, which returns no result.
	void runScript(String js) {
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    webView.evaluateJavascript(js, new ConnectionValueCallback(this));
	  } else {
		  webView.loadUrl("javascript:" + js);
	  }
	}

	//AlertDialog button labels
	String okStr;
	String tryagainStr;
	String noStr;

	//AlertDialog constant for form checking
	String errorStr;
	String wronguserStr;
	String dialogconnectStr;	

	//AlertDialog constant for connection
	String successTitleStr;
	String timeoutTitleStr;
	String timeoutStr;
	String cloudSuccessStr;
	String webSuccessStr;
	String authenticationFailStr;
	private String noInternetErrorStr;
	String cantConnectErrorStr;		
	String cantFindHostErrorStr;

	// Each label is looked up in langPrefs by key, with the bundled string resource as fallback.
	// It writes to the views, so bindViews must run first. The keys "username" and "password" feed
	// both the initial hints and the fallback hint texts used by updateHints.
	private void loadStrings() {

		Log.d("dialogConnecting",langPrefs.getString("dialogConnecting", getResources().getString(R.string.server_connecting)));

		btn_connect.setText(langPrefs.getString("connect", getResources().getString(R.string.btn_connect)));
		username.setHint(langPrefs.getString("username", getResources().getString(R.string.hint_username)));
		password.setHint(langPrefs.getString("password",getResources().getString(R.string.hint_password)));
		un_desc.setText(langPrefs.getString("username_desc",getResources().getString(R.string.desc_username)));
		pw_desc.setText(langPrefs.getString("password_desc",getResources().getString(R.string.desc_password)));
		resetStr = langPrefs.getString("reset", getResources().getString(R.string.action_reset));
		doneStr = langPrefs.getString("done", getResources().getString(R.string.action_done));
		timeteccloudStr = langPrefs.getString("timeteccloud", getResources().getString(R.string.timeteccloud));
		timetecwebStr = langPrefs.getString("timetecweb", getResources().getString(R.string.timetecweb));
		usernameStr = langPrefs.getString("username", getResources().getString(R.string.hint_username));
		undescStr = langPrefs.getString("username_desc", getResources().getString(R.string.desc_username));
		pwopenStr = langPrefs.getString("password", getResources().getString(R.string.hint_password));
		pwdescStr = langPrefs.getString("password_desc", getResources().getString(R.string.desc_password));
		dnsopenStr = langPrefs.getString("dns", getResources().getString(R.string.hint_dns));
		dndescStr = langPrefs.getString("dns_desc", getResources().getString(R.string.desc_dns));
		portopenStr = langPrefs.getString("port", getResources().getString(R.string.hint_port));
		pordescStr = langPrefs.getString("port_desc", getResources().getString(R.string.desc_port));

		okStr = langPrefs.getString("ok", getResources().getString(R.string.btn_ok));
		tryagainStr = langPrefs.getString("btn_tryagain", getResources().getString(R.string.btn_tryagain));
		noStr = langPrefs.getString("no", getResources().getString(R.string.btn_no));

		textfieldcheckStr = langPrefs.getString("textfield_check", getResources().getString(R.string.textfield_check));
		errorStr = langPrefs.getString("error",getResources().getString(R.string.error));
		wronguserStr = langPrefs.getString("wronguser", getResources().getString(R.string.wronguser));
		dialogconnectStr = langPrefs.getString("server_connecting", getResources().getString(R.string.server_connecting));

		successTitleStr = langPrefs.getString("success", getResources().getString(R.string.success));
		timeoutTitleStr = langPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
		timeoutStr = langPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
		cloudSuccessStr = langPrefs.getString("cloud_success", getResources().getString(R.string.cloud_success));
		webSuccessStr = langPrefs.getString("web_success", getResources().getString(R.string.web_success));
		authenticationFailStr = langPrefs.getString("authentication_fail", getResources().getString(R.string.authentication_fail));
		noInternetErrorStr = langPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
		cantConnectErrorStr = langPrefs.getString("conn_cantconnect_error", getResources().getString(R.string.conn_cantconnect_error));
		cantFindHostErrorStr = langPrefs.getString("conn_cantfindhost_error", getResources().getString(R.string.conn_cantfindhost_error));
		
		// Turns each literal backslash-n pair from the stored text into a real line break, so a
		// stored "Connecting\nPlease wait" shows on two lines.
		dialogconnectStr = dialogconnectStr.replaceAll("\\\\n", "\\\n");
		Log.d("dialogConnecting",dialogconnectStr);

	}

	// Only the typed text is cleared; the hints set by updateHints remain.
	private void clearInputs() {
		username.setText("");
		password.setText("");
	}

	//clicked button to go
	final void onConnectClicked()
	{	
		// Checks run in order: both fields filled, then an active network, and only then a connect
		// attempt.
		if (username.getText().toString().isEmpty()||password.getText().toString().isEmpty())
		{		
			AlertDialog.Builder alertDialog = new AlertDialog.Builder (context);	
			alertDialog.setTitle(errorStr).setMessage(textfieldcheckStr).setPositiveButton(okStr, null).show();
		}
		else if (!isNetworkAvailable())
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder (context);	
			alertDialog.setTitle(errorStr).setMessage(noInternetErrorStr).setPositiveButton(okStr, null).show();
		}
		else
		{	
			// Stored overrides win; otherwise the names bundled in resources are used.
			cloudServerName = prefs.getString("CloudServer",getResources().getString(R.string.cloudserver));
			serverServiceName = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
			String mobileid = prefs.getString("mobileid", "");
			
			// payload: username|password|mobileid
			String payload= username.getText().toString()+"|"+password.getText().toString()+"|"+mobileid;					
			//connect to cloud, using script
			if (sp_server.getSelectedItemPosition() == cloudIndex)
			{
				// A new page listener is set on each click so it carries this click's payload.
				// KitKat and later load the enc_kitkat page with its fragment; older versions load
				// enc.html.
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(
						new ConnectionPageListener (this, payload));
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch");
				} else {
					webView.loadUrl("file:///android_asset/www/enc.html");
				}
				
			}
			//connect to webs using login
			else
			{
				String link = "http://"+username.getText().toString()+":"+password.getText().toString()+"/"+serverServiceName+"/default.aspx";
				// A new task object is made for each click.
				loginTask = new ConnectionLoginTask(this);
				loginTask.execute(link);
				
			}
			
			
		}


	}
		
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network returns null, which counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	// Blocking GET with 20-second connect and read timeouts. Connect timeouts, refused connections
	// and exceptions without a message return "timeout", other exceptions return "wronghost", and
	// a null content stream returns an empty string.
	public String fetchUrl(String url)
	{
		String responseStr = "";
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		HttpGet httpget = null;
		BasicHttpParams params = null;

		try
		{
			// http threads using get method
			httpget = new HttpGet(url);
			params = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params, 20000);
			httpclient =new DefaultHttpClient(params);
			response = httpclient.execute(httpget);			
			InputStream is = response.getEntity().getContent();
			if (is != null) 
			{
				return readStream(is);
			}

		}	
		catch (ConnectTimeoutException e)
		{
			Log.d("ConnectTimeoutException", e.getMessage());
			return "timeout";
		}
		catch (ConnectException e)
		{
			Log.d("ConnectException",e.getMessage());
			return "timeout";
		}
		catch(Exception e)
		{
			if (e.getMessage() != null)
			{
				e.printStackTrace();
				return "wronghost";
			}
			else
			{
				return "timeout";
			}
		}
		finally
		{
			// Runs on every exit, including the returns inside the catch blocks, so each call's
			// client is shut down.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		return responseStr;
	}
	
	// Clears the first-login flag and stores the id as text, for example 1 as "1", for onCreate to
	// parse. It then saves the two fields as username and password for the cloud, or as ip and
	// port otherwise.
	public void saveServerSelection(int serverId)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstlogin", false);
		// This commit also writes the firstlogin change staged just above on the same editor.
		editor.putString("server", String.valueOf(serverId)).commit();
		
		if (serverId == cloudIndex)
		{
			editor.putString("username", username.getText().toString()).commit();
			editor.putString("password", password.getText().toString()).commit();
			Log.d("cloud server save", "enter");
		}
		else
		{
			editor.putString("ip", username.getText().toString()).commit();
			editor.putString("port", password.getText().toString()).commit();
			

		}		
	}

	@Override
	public void onBackPressed() {
		//if first time login, disable back click
		if (!firstLogin)
		{
			// While firstLogin is true, Back is ignored so the user cannot leave before a server
			// is saved.
			finish();
		}	

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		prefs = getSharedPreferences ("DianJiangTai", Context.MODE_PRIVATE);
		// Only "ar", in any case, selects the alternate layout; every other language, including
		// the default "chs", uses the standard one.
		String language = prefs.getString("language", "chs");

		Log.d("lang",language);

		if ( language.equalsIgnoreCase("ar"))
		{
			setContentView(R.layout.activity_connection_ar);
		}
		else
		{
			setContentView(R.layout.activity_connection);
		}	

		// Order matters: langPrefs must be open and the views bound before loadStrings, and the
		// spinner entries below use strings that loadStrings has just loaded.
		setupActionBar(getIntent());
		bindViews();

		// customize title per language
		loadStrings();

		//website dropdown list
		String[] device_list = { timeteccloudStr, timetecwebStr};
		ArrayAdapter<String> aa = new ArrayAdapter< String>(context, android.R.layout.simple_spinner_item, device_list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_server.setAdapter(aa);		


		// Requests a fresh onPrepareOptionsMenu so the translated titles and the firstlogin
		// visibility are applied.
		invalidateOptionsMenu();
		
		// Reads the id that saveServerSelection stored as text; with nothing saved, "0" selects
		// the first entry.
		int savedServer = Integer.parseInt(prefs.getString("server", "0"));
		sp_server.setSelection(savedServer);
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept for onPrepareOptionsMenu, which looks items up in this saved menu rather than in
		// its parameter.
		_menu = menu;
		getMenuInflater().inflate(R.menu.connection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id)
		{
		case R.id.action_reset:
			clearInputs();
			break;
		case R.id.action_done:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		resetItem = _menu.findItem(R.id.action_reset);
		doneItem = _menu.findItem(R.id.action_done);

		resetItem.setTitle(resetStr);
		doneItem.setTitle(doneStr);

		// action bar item done
		firstLogin = prefs.getBoolean("firstlogin",true);

		// Done stays hidden until saveServerSelection has cleared firstlogin.
		if (firstLogin)
		{
			doneItem.setVisible(false);
		}
		else
		{
			doneItem.setVisible(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}
}
