/*
 * Shows attendance records for the signed-in user, or, for admins, a searchable staff list that
 * switches to an attendance view, and fetches PDF attendance reports. onCreateView runs
 * setupContent, which reads saved settings and translated labels, binds the views and then picks
 * the admin or user layout by access right. Each server request follows one pattern: a load method
 * builds a pipe-joined parameter string, records the request name in apiMethod, installs a
 * request-specific WebViewClient on the single shared WebView and loads a bundled encryption page.
 * The period code turns periodMode and the payroll settings into yyyy-MM-dd startDate and endDate
 * strings, while searchUsers and filterAttendance narrow the loaded lists in memory. httpGet and
 * downloadPdf are blocking helpers that report failure as the strings "timeout" or "wronghost".
 */
package com.wellenia.dianjiangtai;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import adapter.AttendanceExpandableAdapter;
import adapter.UserListAdapter;

import com.wellenia.dianjiangtai.object.AttendanceDay;
import com.wellenia.dianjiangtai.object.PageSelectionCallback;
import com.wellenia.dianjiangtai.object.DatabaseHelper;
import com.wellenia.dianjiangtai.object.UserInfo;

/**
 *
 * Attendance page.
 *
 * Layout : fragment_attendance.xml
 *
 */

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AttendanceActivity extends Fragment implements PageSelectionCallback {

	// Inflated on each onCreateView and handed to bindViews, so every view field below is rebound
	// whenever the view is recreated.
	public View rootView;
	// The application context, not the activity, set first in initPrefs; prefs, the WebView, the
	// database and the user list adapter are all created from it.
	public Context appContext;
	SharedPreferences prefs;
	private SharedPreferences langPrefs;
	// Parsed from the same "server" preference that initPrefs uses to choose the server URL;
	// configureByRole turns a value of 1 into a pending report request.
	int serverMode;
	// isAdmin and isAdminUi are both set from the access right; goBack sets isAdminUi back to true
	// when an admin returns to the user list. checkAgainstEnd tells isDateInRange whether to test
	// a picked date against endDate or startDate.
	boolean isAdmin, checkAgainstEnd, isAdminUi;
	private DatabaseHelper dbHelper;
    // apiMethod names the request most recently started and is set by loadAttendance,
    // loadFilterOptions and loadPdfReport, but not by loadLoginPage. startDate and endDate hold
    // yyyy-MM-dd strings from the last range built and stay null until a ranged period is used.
    String apiMethod, startDate = null, endDate = null;

    LinearLayout attnLayout, progressLayout;
    private LinearLayout adminLayout;
    private TextView progressStatus;
    TextView userLabel;
    private TextView progressTitle;
    private Button dateButton;
    Button branchButton, deptButton, sectionButton, filterButton, reportButton;
    SearchView searchView;
    ExpandableListView expandableList;
    ListView userList;
    
    private WebView webView;
    AttendanceJsBridge jsBridge;
    private SQLiteDatabase database;
    // now is created once per fragment instance in initPrefs and reused as the reference day for
    // payroll math; startCalendar and endCalendar are recreated by each load method and then
    // shifted in place.
    private Calendar now, startCalendar, endCalendar;
    private DatePickerDialog.OnDateSetListener dateSetListener = new AttendanceDateSetListener(this);
    // Computed when the fragment object is constructed; downloadPdf creates this folder if it is
    // missing and writes reports into it.
    String storageDir = Environment.getExternalStorageDirectory()
	        .getAbsolutePath() + "/WelleNia/MobileWelleNia/";
       
    // Untyped lists: attendanceRows holds AttendanceDay items and userEntries holds UserInfo
    // items, and both are filtered in memory. filteredUsers is rebuilt by searchUsers in the same
    // order as the rows it shows, so a row position indexes the matching UserInfo.
    ArrayList attendanceRows = new ArrayList();
    ArrayList userEntries = new ArrayList();
    ArrayList filteredUsers = new ArrayList();
    // Only periodLabels is allocated here; its seven slots are indexed by the period constants 0
    // to 6 below. The other three arrays stay null until assigned.
    String[] departmentItems, branchItems, sectionItems, periodLabels = new String[7] ;
    String adminCode, serverUrl, serverService;
    private String username, password, mobileId, userId, fullName;
    String branchAll, departmentAll, sectionAll, allLabel, greetingText;
    String selectedBranch, selectedDepartment, selectedSection;
    private String searchLabel, filterLabel, todayLabel, yesterdayLabel, weekLabel, biweekLabel, semimonthLabel, monthLabel, selectRangeLabel, workdayLabel, restdayLabel,
    	offdayLabel, holidayLabel, lastWeekLabel, dateLabel, thisPayrollLabel, lastPayrollLabel;
    private String sunLabel, monLabel, tueLabel, wedLabel, thuLabel, friLabel, satLabel;
    String okLabel, selectLabel, cancelLabel, noLabel, tryAgainLabel;
    private String beginLabel, endLabel, backLabel, naLabel;
    String errorLabel, selectPeriodLabel, titleTimeoutLabel, emptyUserListLabel, msgTimeoutLabel, msgWrongDivisionLabel, cantConnectLabel, cantFindHostLabel, reportDateErrorLabel;
    private String attendanceLoadingText, attendanceFilterLoadingText, reportLoadingText;
    
    private int rightAccess;
    
    // constant for period
    int filterKind, serverVersion, selectedIndex, pendingIndex, reportPending;
    // These values double as indexes into periodLabels, so a new period needs a new slot and a
    // matching branch in both loadAttendance and loadPdfReport.
    private int periodToday = 0, periodYesterday = 1, periodWeek = 2, periodLastWeek = 3, periodMonth = 4, periodThisPayroll = 5, periodLastPayroll = 6;
    
    // filter kind            
    int filterAll = 0;
    int filterBranch = 1;
    int filterDepartment = 2;
    int filterSection = 3;
    
    int periodMode = periodToday;
    // isRtl is only ever set to true, from the language preference "ar", and is passed to the user
    // list adapter; the filterBy flags add extra conditions in the second stage of searchUsers.
    boolean isRtl = false, filterByBranch = false, filterByDepartment = false, filterBySection = false, filterBySearch = false;
    
    // Returns the translated label for a raw server value. For "DAYTYPE" the four known day types
    // are matched ignoring case, and any other value comes back unchanged. For "DATE" the value
    // must contain a space: the first token is kept and the English weekday after it is swapped
    // for its label, so "<date> Monday" becomes "<date> " plus monLabel, while an unrecognised
    // weekday leaves just the date and a trailing space. Any other type returns rawVal as given.
    String localize(String rawVal, String type){  // localize label of attendance          	
    	if(type == "DAYTYPE"){
    		if(rawVal.equalsIgnoreCase("Workday"))
    			rawVal = workdayLabel;
    		else if(rawVal.equalsIgnoreCase("Restday"))
    			rawVal = restdayLabel;
    		else if(rawVal.equalsIgnoreCase("Offday"))
    			rawVal = offdayLabel;
    		else if(rawVal.equalsIgnoreCase("Holiday"))
    			rawVal = holidayLabel;
    	}else if (type == "DATE"){
    		String[] tempRawVal = rawVal.split(" ");
    		rawVal = tempRawVal[0] + " ";
    		
    		if(tempRawVal[1].equalsIgnoreCase("Sunday"))
    			rawVal += sunLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Monday"))
    			rawVal += monLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Tuesday"))
    			rawVal += tueLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Wednesday"))
    			rawVal += wedLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Thursday"))
    			rawVal += thuLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Friday"))
    			rawVal += friLabel;
    		else if(tempRawVal[1].equalsIgnoreCase("Saturday"))
    			rawVal += satLabel;
    	}
   		return rawVal;
    }
        
    // Rebuilds the visible staff list in two stages. First, filterBy picks one test: for
    // filterAll, a blank query matches everyone; otherwise the query must occur in the staff
    // number (case-sensitive) or in the name (ignoring case). For branch, department and section,
    // the query must equal that field ignoring case, or equal the default button label that
    // applyLabels also stores as branchAll, departmentAll or sectionAll, which lets every row
    // through. Rows that pass must then meet every active filterBy flag. Any other filterBy value
    // matches nothing and shows an empty list.
    void searchUsers(int filterBy, String queryString){ // search user by staff number, name, branch, department, section
    	Log.d("searchUserList", "|" + queryString + "|");
    	userList.setVisibility(View.VISIBLE);
		// A new list object replaces the old one, so anything still holding the previous
		// filteredUsers keeps the old results.
		filteredUsers = new ArrayList();
		// Display strings, kept parallel to filteredUsers: both lists always get an entry
		// together.
		ArrayList filteredUserList = new ArrayList();
		boolean result = false;
		
		for(int i = 0; i < userEntries.size(); i++) {
			UserInfo curRow = (UserInfo) userEntries.get(i);
			
			if(filterBy == filterAll)
				if (queryString.trim().isEmpty() || curRow.userId.contains(queryString) || (curRow.name.toLowerCase(Locale.getDefault()).contains(queryString.toLowerCase(Locale.getDefault()))) ) // search all fields
					result = true;
				else 
					result = false;
			else if(filterBy == filterBranch){
				if (queryString.equalsIgnoreCase(branchAll) || curRow.branch.equalsIgnoreCase(queryString))  
					result = true;
				else
					result = false;
			}else if(filterBy == filterDepartment){
				if (queryString.equalsIgnoreCase(departmentAll) || curRow.department.equalsIgnoreCase(queryString))  
					result = true;
				else
					result = false;
			}else if(filterBy == filterSection){
				if (queryString.equalsIgnoreCase(sectionAll) || curRow.section.equalsIgnoreCase(queryString))  
					result = true;
				else
					result = false;
			}else
				result = false;
		    
			// second search level for user further / together with search
			Log.d("result before enter", String.valueOf(result));
			// Second stage: the current search box text and the current branch, department and
			// section button labels are read live, so a filter chosen earlier stays in force
			// across later searches. Example: with filterBySearch set and the box holding "  an ",
			// only rows whose name or staff number contains "an" are kept.
			if(result){
				if(filterBySearch){
					// The two replaceAll calls strip leading and then trailing whitespace before
					// the comparison.
					String temp = searchView.getQuery().toString().replaceAll("^\\s+","");
					temp = temp.replaceAll("\\s+$","");
					if (!(curRow.name.toLowerCase(Locale.getDefault()).contains(temp.toLowerCase(Locale.getDefault())) || curRow.userId.contains(temp)))
						continue;
				}
				// The button text itself is the selected value, so these checks depend on each
				// button showing the chosen division name.
				if(filterByBranch && !curRow.branch.equalsIgnoreCase(branchButton.getText().toString()))	continue;
				if(filterByDepartment && !curRow.department.equalsIgnoreCase(deptButton.getText().toString())) continue;
				if(filterBySection && !curRow.section.equalsIgnoreCase(sectionButton.getText().toString())) continue;
						
				// Each row reads "staffNumber - name".
				filteredUserList.add(curRow.userId + " - " + curRow.name);
				filteredUsers.add(curRow);
			}
					
		}
		
		// A fresh adapter is built on every search rather than updating the old one.
		UserListAdapter userListAdapter = new UserListAdapter(appContext, filteredUserList, isRtl); // displaying the user list on the list view
    	userList.setAdapter(userListAdapter);
		userListAdapter.notifyDataSetChanged();
    }


	/***** read input stream ****/
	private static String readStream(InputStream is) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String temp = "";
		for (String line; (line = r.readLine()) != null; ) {
			temp = temp + line;
		}
		is.close();
		return temp;
	}


    // Looks up each widget in the inflated layout and attaches listener objects, each given this
    // fragment so it can reach the fields and methods here. Must run before applyLabels and
    // configureByRole, which set text on these views and toggle them.
    private void bindViews(View view) {
        attnLayout = (LinearLayout)view.findViewById(R.id.layout_attn);
        adminLayout = (LinearLayout)view.findViewById(R.id.layout_attn_admin);
        userLabel = (TextView)view.findViewById(R.id.tv_attn_user);
        searchView = (SearchView)view.findViewById(R.id.sv_attn);
        searchView.setOnCloseListener(new AttendanceSearchCloseListener(this));
        searchView.setOnQueryTextListener(new AttendanceSearchListener(this));
        dateButton = (Button)view.findViewById(R.id.btn_attn_date);
        dateButton.setOnClickListener(new AttendanceFilterClickListener(this));
        branchButton = (Button)view.findViewById(R.id.btn_attn_branch);
        branchButton.setOnClickListener(new AttendanceBranchClickListener(this));
        deptButton = (Button)view.findViewById(R.id.btn_attn_dept);
        deptButton.setOnClickListener(new AttendanceDepartmentClickListener(this));
        sectionButton = (Button)view.findViewById(R.id.btn_attn_section);
        sectionButton.setOnClickListener(new AttendanceSectionClickListener(this));
        filterButton = (Button)view.findViewById(R.id.btn_attn_filter);
        filterButton.setOnClickListener(new AttendanceSearchToggleListener(this));
        expandableList = (ExpandableListView)view.findViewById(R.id.elv_attn);
        // A null indicator removes the default expand arrow from each group row.
        expandableList.setGroupIndicator(null);
        userList = (ListView)view.findViewById(R.id.lv_userlist);
        userList.setOnItemClickListener(new UserListItemClickListener(this));
        progressLayout = (LinearLayout)view.findViewById(R.id.v_attendance_pb);
        progressTitle = (TextView)view.findViewById(R.id.tv_attendance_pbtitle);
        progressStatus = (TextView)view.findViewById(R.id.tv_attendance_pbstatus);
    }
    
    /**
     * 
     * Display filter
     * 
     **/
    void showFilterDialog(String title, String[] items) {   	
    	int index = 0;
    	// In each branch the trailing else pairs with the outer if, since a for statement cannot
    	// take an else, so it runs only when the button shows its default label.
    	if(filterKind == filterBranch){
    		if(!branchButton.getText().toString().equalsIgnoreCase(branchAll))
    			for(int i=0; i< items.length; i++)
    				if(branchButton.getText().toString().equalsIgnoreCase(items[i])){
    					selectedIndex = i;
    					break;
    				}else
    					continue;
    				else
    					selectedIndex = 0;
    	}else if (filterKind == filterDepartment){
    		if(!deptButton.getText().toString().equalsIgnoreCase(departmentAll))
    			for(int i=0; i< items.length; i++)
    				if(deptButton.getText().toString().equalsIgnoreCase(items[i])){
    					selectedIndex = i;
    					break;
    				}else
    					continue;
				else
					selectedIndex = 0;
    	}else if (filterKind == filterSection){
    		if(!sectionButton.getText().toString().equalsIgnoreCase(sectionAll))
    			for(int i=0; i< items.length; i++)
    				if(sectionButton.getText().toString().equalsIgnoreCase(items[i])){
    					selectedIndex = i;
    					break;
    				}else
    					continue;
				else
					selectedIndex = 0;
    	}
    	int previousIndex = selectedIndex;
        // The builder needs the hosting activity, so this must only be called while the fragment
        // is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  

        builder.setSingleChoiceItems(items,
                selectedIndex, new AttendanceDialogClickListener(this));
        builder.setTitle(title);
        builder.setPositiveButton(selectLabel, new FilterOptionSelectListener(this, items));
		builder.setNegativeButton(cancelLabel, new AttendanceFilterOptionCancelListener(this, previousIndex));
		builder.setOnCancelListener( new AttendanceDismissListener(this, previousIndex));
		builder.show();
    }    

    /**
     * 
     * Date picker with start and end date. 
     * 
     * */
    final boolean isDateInRange(int year, int monthOfYear, int dayOfMonth){
    	Log.d(String.valueOf(checkAgainstEnd), String.valueOf(year) + "/" + String.valueOf(monthOfYear) + "/" + String.valueOf(dayOfMonth));
    
    	if(checkAgainstEnd){ // check against end date
    		Log.d("strEndDate", endDate);
    		String date[] = endDate.split("-"); 
    		
    		int selectedDay = dayOfMonth;
    	    int selectedMonth = monthOfYear;
    	    int selectedYear = year;
    	    
    	    int endStartDay = Integer.parseInt(date[2]);
    	    int endStartMonth = Integer.parseInt(date[1]);
    	    int endStartYear = Integer.parseInt(date[0]);
    	    if(selectedYear > endStartYear)
    	    	return false;
    	    else if (selectedYear == endStartYear)
    	    	if(selectedMonth > endStartMonth)
    	    		return false;
    	    	else if(selectedMonth == endStartMonth)
    	    		if(selectedDay > endStartDay)
    	    			return false;    	    	
		
    	}else{
    		String date[] = startDate.split("-"); // check against start date
    	
	    	int selectedDay = dayOfMonth;
	        int selectedMonth = monthOfYear;
	        int selectedYear = year;
	        
	        int endStartDay = Integer.parseInt(date[2]);
	        int endStartMonth = Integer.parseInt(date[1]);
	        int endStartYear = Integer.parseInt(date[0]);
	        if(selectedYear < endStartYear)
	        	return false;
	        else if (selectedYear == endStartYear)
	        	if(selectedMonth < endStartMonth)
	        		return false;
	        	else if(selectedMonth == endStartMonth)
	        		if(selectedDay < endStartDay)
	        			return false;
    	}
        return true;    					
	}
    /**
     * 
     *  Runs a script in the web view.
     * 
     * ***/
    final void evaluateScript(String script){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    	    webView.evaluateJavascript(script, new AttendanceValueCallback(this));
    	} else {
    	    webView.loadUrl("javascript:" + script);
    	}
    } 
    
    /**
     * 
     * Downloads the PDF report into the storage directory.
     * 
     * */
    final String downloadPdf(String url){ // PDF  
    	// Read once: apiMethod changes when another request starts during the download.
    	String fileName = apiMethod + ".pdf";
		try {
			File folder = new File(storageDir);
		    // If mkdirs cannot create the folder, opening the output stream below throws and the
		    // method returns "wronghost".
		    if (!folder.exists()){
		        folder.mkdirs();
		    }
		    File file = new File(folder, fileName);		                
	        // A failure here is only logged; FileOutputStream creates the file anyway when it can.
	        try {
				file.createNewFile();
	        } catch (IOException e1) {
				e1.printStackTrace();
	        }
	        FileOutputStream fileOutput = new FileOutputStream(file);
	        
	        URL _url = new URL(url);
	        HttpURLConnection httpurlconnection = (HttpURLConnection) _url.openConnection();
	        // Limits only the connection attempt to 20 seconds; reading uses the connection's
	        // default.
	        httpurlconnection.setConnectTimeout(20000);		        
	        httpurlconnection.setRequestMethod("GET");
	        httpurlconnection.connect();                    
	        
	        InputStream inputStream = httpurlconnection.getInputStream();
	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;
	        // read returns -1 at end of stream and otherwise blocks until at least one byte
	        // arrives, so the loop copies everything in chunks of up to 1024 bytes.
	        while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
	        	fileOutput.write(buffer, 0, bufferLength);
	        }        
		    fileOutput.close();	
		} catch (ConnectTimeoutException e){
			Log.d("ConnectTimeoutException", e.getMessage());
			return "timeout";	
		} catch (Exception e) {
			e.printStackTrace();				
			return "wronghost";
		}	
    	return fileName;
    }
    
    /**
     * 
     * Filter ArrayList () 
     * 
     * */
    final void filterAttendance(String searchString){ // search attendance base on user
    	ArrayList filteredList = new ArrayList();
    	
    	for (int i = 0; i < attendanceRows.size(); i++) {
    	    Boolean result = false;
			AttendanceDay curRow = (AttendanceDay)attendanceRows.get(i);	
			String[] groupDetails = curRow.getDetails();		
			if (groupDetails[2].toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault())) || groupDetails[3].toLowerCase(Locale.getDefault()).contains(searchString.toLowerCase(Locale.getDefault())))
				result = true;
		
			if(result)
				filteredList.add(curRow);
		}
		
    	AttendanceExpandableAdapter attendanceAdapter = new AttendanceExpandableAdapter(getActivity(), filteredList);
    	expandableList.setAdapter(attendanceAdapter);
		attendanceAdapter.notifyDataSetChanged();
    }
    
    /**
     *  Reads the saved settings and prepares the web view and database.
     * 
     * */
    private void initPrefs() {
        appContext = getActivity().getApplicationContext();
        ((MainPagerActivity) getActivity()).setFragmentTag("attendance", getTag());

        if (now == null) {
            now = Calendar.getInstance();
        }
        prefs = appContext.getSharedPreferences("DianJiangTai",
                appContext.MODE_PRIVATE);
        langPrefs = appContext.getSharedPreferences("DianJiangTai_Language",
                appContext.MODE_PRIVATE);

        // initialize URL and server type
        String serverType = prefs.getString("server", "0");
        String cloudserver = prefs.getString("CloudServer",
                getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService",
                getResources().getString(R.string.serverservice));
        String ipServerAddr = prefs.getString("ip",
                getResources().getString(R.string.serverservice));
        String PortNumber = prefs.getString("port",
                getResources().getString(R.string.serverservice));
        serverUrl = (serverType.equalsIgnoreCase("0")) ? cloudserver
                : (ipServerAddr + ":" + PortNumber);

        // authentication params
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");
        userId = prefs.getString("userid", "");
        fullName = prefs.getString("fullname", "");

        // enable JS and WebView
        webView = new WebView(appContext);
        // The WebView is built in code with the application context rather than taken from the
        // layout; it runs the bundled encryption pages, which reach this fragment through the
        // bridge registered under the name JSInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        jsBridge = new AttendanceJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        dbHelper = new DatabaseHelper(appContext);
        // Each run of setup opens the writable database again through a new helper.
        database = dbHelper.getWritableDatabase();
    }

    // Fills every label field from the translation preferences, falling back to the bundled string
    // resource when a key is missing. The branch, department and section buttons get exactly the
    // same strings as branchAll, departmentAll and sectionAll, which is how searchUsers and
    // showFilterDialog recognise a button still at its default, unfiltered label. dateButton and
    // filterButton both start with the filter label.
    private void applyLabels() {
        // if translation tags do not exist use default string from resource
        dateButton.setText(langPrefs.getString("filter", getResources()
                .getString(R.string.filter)));
        filterButton.setText(langPrefs.getString("filter", getResources()
                .getString(R.string.filter)));
        branchButton.setText(langPrefs.getString("branch", getResources()
                .getString(R.string.branch)));
        deptButton.setText(langPrefs.getString("department", getResources()
                .getString(R.string.department)));
        sectionButton.setText(langPrefs.getString("section", getResources()
                .getString(R.string.section)));
        searchView.setQueryHint(langPrefs.getString("search", getResources()
                .getString(R.string.search)));
        branchAll = langPrefs.getString("branch", getResources().getString(
                R.string.branch));
        departmentAll = langPrefs.getString("department", getResources()
                .getString(R.string.department));
        sectionAll = langPrefs.getString("section", getResources().getString(
                R.string.section));
        allLabel = langPrefs.getString("all",
                getResources().getString(R.string.all));
        searchLabel = langPrefs.getString("search",
                getResources().getString(R.string.search));
        filterLabel = langPrefs.getString("filter",
                getResources().getString(R.string.filter));
        todayLabel = langPrefs.getString("today",
                getResources().getString(R.string.today));
        weekLabel = langPrefs.getString("week",
                getResources().getString(R.string.week));
        biweekLabel = langPrefs.getString("biweek",
                getResources().getString(R.string.biweek));
        semimonthLabel = langPrefs.getString("semimonth",
                getResources().getString(R.string.semimonth));
        monthLabel = langPrefs.getString("month",
                getResources().getString(R.string.month));
        selectRangeLabel = langPrefs.getString("selectdaterange", getResources()
                .getString(R.string.selectdaterange));
        yesterdayLabel = langPrefs.getString("yesterday",
                getResources().getString(R.string.yesterday));
        lastWeekLabel = langPrefs.getString("lastweek",
                getResources().getString(R.string.lastweek));
        thisPayrollLabel = langPrefs.getString("thispayroll",
                getResources().getString(R.string.thispayroll));
        lastPayrollLabel = langPrefs.getString("lastpayroll", getResources()
                .getString(R.string.lastpayroll));
        sunLabel = langPrefs.getString("sun",
                appContext.getResources().getString(R.string.sun));
        monLabel = langPrefs.getString("mon",
                appContext.getResources().getString(R.string.mon));
        tueLabel = langPrefs.getString("tue",
                appContext.getResources().getString(R.string.tue));
        wedLabel = langPrefs.getString("wed",
                appContext.getResources().getString(R.string.wed));
        thuLabel = langPrefs.getString("thu",
                appContext.getResources().getString(R.string.thu));
        friLabel = langPrefs.getString("fri",
                appContext.getResources().getString(R.string.fri));
        satLabel = langPrefs.getString("sat",
                appContext.getResources().getString(R.string.sat));
        workdayLabel = langPrefs.getString("workday", appContext.getResources()
                .getString(R.string.workday));
        restdayLabel = langPrefs.getString("restday", appContext.getResources()
                .getString(R.string.restday));
        offdayLabel = langPrefs.getString("offday", appContext.getResources()
                .getString(R.string.offday));
        holidayLabel = langPrefs.getString("holiday", appContext.getResources()
                .getString(R.string.holiday));
        okLabel = langPrefs.getString("ok",
                getResources().getString(R.string.btn_ok));
        beginLabel = langPrefs.getString("begin",
                getResources().getString(R.string.btn_begin));
        endLabel = langPrefs.getString("end",
                getResources().getString(R.string.btn_end));
        selectLabel = langPrefs.getString("select",
                getResources().getString(R.string.btn_select));
        cancelLabel = langPrefs.getString("cancel",
                getResources().getString(R.string.btn_cancel));
        backLabel = langPrefs.getString("back",
                getResources().getString(R.string.action_back));
        tryAgainLabel = langPrefs.getString("btn_tryagain", getResources()
                .getString(R.string.btn_tryagain));
        noLabel = langPrefs.getString("no",
                getResources().getString(R.string.btn_no));
        naLabel = langPrefs.getString("na",
                getResources().getString(R.string.na));
        greetingText = langPrefs.getString("hi",
                getResources().getString(R.string.hi));
        dateLabel = langPrefs.getString("date",
                getResources().getString(R.string.date));
        // The pattern matches a literal backslash followed by r, not a carriage return, and
        // removes it from the greeting.
        greetingText = greetingText.replaceAll("\\\\r", "");
        errorLabel = langPrefs.getString("error",
                getResources().getString(R.string.error));
        selectPeriodLabel = langPrefs.getString("selectperiod",
                getResources().getString(R.string.selectperiod));
        titleTimeoutLabel = langPrefs.getString("titletimeout",
                getResources().getString(R.string.titletimeout));
        emptyUserListLabel = langPrefs.getString("emptyuserlist",
                getResources().getString(R.string.emptyuserlist));
        msgTimeoutLabel = langPrefs.getString("msgtimeout",
                getResources().getString(R.string.msgtimeout));
        reportDateErrorLabel = langPrefs.getString("report_selectdate_error",
                getResources().getString(R.string.selectperiod));
        msgWrongDivisionLabel = langPrefs.getString("msgwrongdivision",
                getResources().getString(R.string.msgwrongdivision));
        cantConnectLabel = langPrefs.getString("conn_cantconnect_error",
                getResources().getString(R.string.conn_cantconnect_error));
        cantFindHostLabel = langPrefs.getString("conn_cantfindhost_error",
                getResources().getString(R.string.conn_cantfindhost_error));
        attendanceLoadingText = langPrefs.getString("attendance_loading",
                getResources().getString(R.string.attendance_loading));
        // Turns each literal backslash-n pair from the preferences into a real line break; in the
        // replacement string the backslash escapes the newline that follows it. Example: stored
        // text "Loading\nPlease wait" shows as two lines.
        attendanceLoadingText = attendanceLoadingText.replaceAll("\\\\n", "\\\n");
        progressTitle.setText(attendanceLoadingText);
        attendanceFilterLoadingText = langPrefs.getString("attendance_filter_loading",
                getResources().getString(R.string.attendance_filter_loading));
        attendanceFilterLoadingText = attendanceFilterLoadingText.replaceAll("\\\\n", "\\\n");
        reportLoadingText = langPrefs.getString("report_loading",
                getResources().getString(R.string.report_loading));
        reportLoadingText = reportLoadingText.replaceAll("\\\\n", "\\\n");

        // Language defaults to "chs"; only "ar" switches to right-to-left display.
        if (prefs.getString("language", "chs").equalsIgnoreCase("ar")) {
            isRtl = true;
        }
    }

    // Finishes setup by access right and starts the first request. Every right other than the
    // admin ones shows the personal layout and loads today's attendance at once. Admins start on
    // the staff list with the filter button relabelled as Back, restore saved division selections
    // that default to allLabel, and grey out and disable any division button whose preference is
    // "1". They request the staff list only when none is held yet, so a rebuilt view keeps the
    // earlier list. A rightaccess value that is not a number makes parseInt throw.
    private void configureByRole() {
        // The labels are stored by period constant.
        periodLabels[periodToday] = todayLabel;
        periodLabels[periodYesterday] = yesterdayLabel;
        periodLabels[periodWeek] = weekLabel;
        periodLabels[periodLastWeek] = lastWeekLabel;
        periodLabels[periodMonth] = monthLabel;
        periodLabels[periodThisPayroll] = thisPayrollLabel;
        periodLabels[periodLastPayroll] = lastPayrollLabel;

        // The smaller text size applies only when the department label is the English word,
        // compared ignoring case.
        if (langPrefs.getString("department",
                getResources().getString(R.string.department))
                .equalsIgnoreCase("Department"))
            deptButton.setTextSize(15);

        // rightaccess 1, 4, 5 and 100 get the admin view (by branch, department, section)
        periodMode = periodToday;
        rightAccess = Integer.parseInt(prefs.getString("rightaccess", "1"));
        if (rightAccess == 1 || rightAccess == 4 || rightAccess == 5
                || rightAccess == 100) {
            isAdmin = true;
            isAdminUi = true;

            // read filter from saved prefs
            selectedBranch = prefs.getString("selectedBranch", allLabel);
            selectedDepartment = prefs.getString("selectedDepartment", allLabel);
            selectedSection = prefs.getString("selectedSection", allLabel);

            // disable the division buttons flagged in prefs
            if (prefs.getString("branch", "0").equalsIgnoreCase("1")) {
                branchButton.setAlpha((float) 0.5);
                branchButton.setEnabled(false);
            }
            if (prefs.getString("department", "0").equalsIgnoreCase("1")) {
                deptButton.setAlpha((float) 0.5);
                deptButton.setEnabled(false);
            }
            if (prefs.getString("section", "0").equalsIgnoreCase("1")) {
                sectionButton.setAlpha((float) 0.5);
                sectionButton.setEnabled(false);
            }

            attnLayout.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
            this.filterButton.setText(backLabel);

            if (userEntries.size() == 0) { // first time load
                loadLoginPage();
            }
        } else {
            isAdmin = false;
            isAdminUi = false;
            // For Arabic the greeting is right-aligned and laid out in reverse order, with "ID:"
            // after the number.
            if (prefs.getString("language", "chs").equalsIgnoreCase("ar")) {
                userLabel.setGravity(Gravity.RIGHT);
                userLabel.setText("(" + userId + ": ID) " + fullName + " " + greetingText);
            } else {
                userLabel.setText(greetingText + fullName + " (ID: " + userId + ")");
            }
            attnLayout.setVisibility(View.VISIBLE);
            adminLayout.setVisibility(View.GONE);

            userList.setVisibility(View.INVISIBLE);
            loadAttendance();
        }

        // Server mode 1 also requests the PDF report, once the attendance list has arrived
        // (AttendanceListTask): both requests share the one web view.
        serverMode = Integer.parseInt(prefs.getString("server", "0"));
        if (serverMode == 1)
            reportPending = 1;
    }

    /**
     * Encrypt the user / pw and load the user list.
     *
     **/
    final void loadLoginPage(){
    	String parameters = username + "|" + password;
    	webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new UserListWebViewClient(this, parameters));
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch"); 
		else
			webView.loadUrl("file:///android_asset/www/enc.html");
    }

    // Builds and starts the attendance request for periodMode. Today and month use fixed period
    // codes, "1" and "5" after the admin code for admins, or the user's own by-today or by-month
    // request. Every other period first computes startDate and endDate, then uses code "6" with
    // the range for admins or userSelectByDateRange for users. All fields are joined with "|". A
    // periodMode that matches no date branch leaves startDate and endDate as the previous request
    // set them.
    final void loadAttendance() {
    	startCalendar = Calendar.getInstance();
    	endCalendar = Calendar.getInstance();
        String parameters;
        
	    // set up pay cycle and week start day
        int payrollSchedule = Integer.parseInt(prefs.getString("payCycle", "1"));
    	int firstDayOfWeek = Integer.parseInt(prefs.getString("weekOn", "0")) + 1;
        
    	if(periodMode == periodToday){	
    		if(isAdmin){
    			parameters = username + "|" + password + "|" + adminCode + "|1||";
    			apiMethod = "adminViewAttendance";
    		}else{
    			parameters = username + "|" + password;
    			apiMethod = "userSelectByToday";
    		}
    	}else if(periodMode == periodMonth){
    		if(isAdmin){
    			parameters = username + "|" + password + "|" + adminCode + "|5||";
    			apiMethod = "adminViewAttendance";
    		}else{
    			parameters = username + "|" + password;
    			apiMethod = "userSelectByMonth";
    		}
    	}else{ // attendance rest of period modes
	    	
	    	if(periodMode == periodYesterday){
	    		startCalendar.add(Calendar.DATE, -1); 
				startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar)); // set end date as yesterday
				endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar)); 
			}else if(periodMode == periodWeek){
	    		
	    		// Steps back one day at a time to the week start; the end stays today. Example: on
	    		// a Wednesday with weeks starting Sunday it moves back three days. weekOn must be
	    		// 0 to 6, since any other target weekday is never reached and the loop would not
	    		// stop.
	    		while(startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){ // check for first day of week
	    			startCalendar.add(Calendar.DATE, -1);
	    		} 
	    		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodLastWeek){
	    		
	    		while(startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){ // check for first day of week
	    			startCalendar.add(Calendar.DATE, -1);
	    		}
	    		// Last week runs from seven days before this week's start to the day before it;
	    		// with Sunday starts, that is the previous Sunday through Saturday.
	    		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
	    		
	    		startCalendar.add(Calendar.DATE, -7);
				endCalendar.add(Calendar.DATE, -1); // decrease 1 day to represent night
		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodThisPayroll){ // payroll sycle
				// Moves startCalendar back to the start of the current pay period; endCalendar
				// stays today, except for biweekly, where adjustPayrollRange sets it.
				adjustPayrollRange(); // adjust payroll start and end dates
					    		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodLastPayroll){ // payroll sycle
				adjustPayrollRange(); // adjust payroll start and end dates
				// The previous pay period ends the day before the current one starts, so the end
				// is copied from the adjusted start before either is shifted. Monthly: the start
				// goes back one month from the 1st, and the end becomes the last day of the
				// previous month.
				endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
				
				if (payrollSchedule == 1){
					startCalendar.add(Calendar.DATE, -7); // past 1 weeks from current date
					endCalendar.add(Calendar.DATE, -1); // decrease 1 day to represent night
				}else if(payrollSchedule == 2){
					startCalendar.add(Calendar.MONTH, -1); // last month from current date
					endCalendar.add(Calendar.DATE, -1); // decrease 1 day to represent night
				}else if(payrollSchedule == 3){	// biweekly
					startCalendar.add(Calendar.DATE, -14);
					endCalendar.add(Calendar.DATE, -1); // decrease 1 day to represent night
				}else if(payrollSchedule == 4){
					// After adjustPayrollRange the start is the 16th or the 1st. Example: on the
					// 20th, start and end become the 1st and 15th of this month; on the 10th, the
					// start moves back a month to the 16th, and the end is the day before this
					// month's 1st, the last day of last month.
					int curDate = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()).split("-")[2]);
					if(curDate > 15){
						startCalendar.set(Calendar.DAY_OF_MONTH, 1);
						endCalendar.set(Calendar.DAY_OF_MONTH, 15);
					}else{
						startCalendar.add(Calendar.MONTH, -1); // last month from current date
						startCalendar.set(Calendar.DAY_OF_MONTH, 16);
						endCalendar.add(Calendar.DATE, -1); // decrease 1 day to represent night
					}
				}
	    		
				startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}
	    	
	    	//check admin or user
	    	if(isAdmin){
	    		parameters = username + "|" + password + "|" + adminCode + "|6|" + startDate + "|" + endDate;
	    		apiMethod = "adminViewAttendance";
	    	}else{
	    		parameters = username + "|" + password + "|" + startDate + "|" + endDate;
	    		apiMethod = "userSelectByDateRange";
	    	}
	    	Log.d("start date", startDate);
	    	Log.d("end date", endDate);
    	}
    	Log.d("link " + String.valueOf(periodMode), apiMethod);
    	
    	webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new EncryptionWebViewClient(this, parameters));
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch"); 
    	else
    		webView.loadUrl("file:///android_asset/www/enc.html");
    }

	// Moves startCalendar to the first day of the current pay period for payCycle; any value
	// outside 1 to 4 leaves it at today. Weekly steps back to the weekOn weekday, monthly sets the
	// 1st, and twice a month picks the 16th after the 15th and the 1st otherwise. Only the
	// biweekly case also sets endCalendar.
	private void adjustPayrollRange(){
		// adjust dates - dateRangeStart & dateRangeEnd to match payroll period - dateFrom & dateTo
		int payrollSchedule = Integer.parseInt(prefs.getString("payCycle", "1"));
		int startDayOfWeek = Integer.parseInt(prefs.getString("weekOn", "0"));
		String startDateStr = prefs.getString("payStart", ""); // used by fortnightly payroll
		
		// set payroll periods with the payroll calendar
		int firstDayOfWeek = startDayOfWeek + 1;
		if(payrollSchedule == 1){ // weekly payroll schedule
			while(startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
				startCalendar.add(Calendar.DATE, -1);
		}else if(payrollSchedule == 2){ // monthly payroll schedule - on 1st day of every month
    		startCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}else if(payrollSchedule == 3){	// biweekly / fortnightly												
			// Biweekly periods are aligned to payStart, with a new period every 14 days from that
			// date.
			Calendar payrollStartCalendar = Calendar.getInstance();
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    		
    		// Without a saved payStart, today's date becomes the anchor. If payStart cannot be
    		// parsed, payrollStartCalendar stays at the current instant.
    		if(startDateStr.isEmpty())	startDateStr = dateFormat.format(new Date()); // when do not have any particular startDateStr, starts from today
    		
    		while (startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
    			startCalendar.add(Calendar.DATE, -1); // find the first day of calendar

    		try { 
    			payrollStartCalendar.setTime(dateFormat.parse(startDateStr)); // convert payroll start date to calendar
    		} catch (ParseException e1) {
    			e1.printStackTrace();
    		}
    		// calculate the difference between current time in millisecond and payroll start time in millisecond
    		int diffs = Math.round((startCalendar.getTimeInMillis() - payrollStartCalendar.getTimeInMillis()) / 1000);
			int days = diffs / (24 * 60 * 60); // apply the difference between current week and payroll start date
			days = (days / 14) * 14; // apply every 14 days
			
			payrollStartCalendar.add(Calendar.DATE, days);
			Log.d("diff: "+String.valueOf(diffs)+", divide: "+String.valueOf(diffs / (24 * 60 * 60)), "days: "+String.valueOf(days));
    		
			startCalendar.setTimeInMillis(payrollStartCalendar.getTimeInMillis());
			endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			endCalendar.add(Calendar.DATE, 13);
			
			// now is the instant captured in initPrefs; a later end is replaced by the current
			// moment.
			if(endCalendar.after(now)) 
				endCalendar = Calendar.getInstance(); // fixed current date
		}else if(payrollSchedule == 4){ // twice a month payroll - 1st half & 2nd half
			// Day of month of now, read by formatting and taking the third dash-separated part.
			int curDate = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()).split("-")[2]);
			if(curDate > 15)
				startCalendar.set(Calendar.DAY_OF_MONTH, 16);
			else
				startCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
    /**
     * 
     *  Encrpt the division APIs
     * 
     * */
    final void loadFilterOptions(){
    	String parameters = "";
    	
    	// check for call branch, department, or section
    	if(filterKind == filterBranch){	
    		parameters = username + "|" + password;
    		apiMethod = "getBranch";
    	}else if(filterKind == filterDepartment){	
    		parameters = username + "|" + password;
    		apiMethod = "getDepartment";
    	}else if(filterKind == filterSection){
    		parameters = username + "|" + password;
    		apiMethod = "getSection";
    	}
    	      	
    	Log.d("getFilter "+ String.valueOf(periodMode), apiMethod);
    	
    	webView.setWebChromeClient(new WebChromeClient());
	    webView.setWebViewClient(new FilterPageClient(this, parameters));
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch"); 
    	else  		
    		webView.loadUrl("file:///android_asset/www/enc.html"); 	
    }

    // Builds and starts the PDF report request for periodMode. Admins send the selected branch,
    // department and section; users send mobileId. Today and this week use period codes "1" and
    // "2". Every other period sends an explicit range: getETCdate places the password last, after
    // the username and dates, and getUserPdfBySelectDate places the username and password after
    // the dates. Unlike loadAttendance, month is sent here as a range from the 1st to today.
    final void loadPdfReport() {
        String parameters = "";
    	startCalendar = Calendar.getInstance();
    	endCalendar = Calendar.getInstance();
    	
	    // set up pay cycle and week start day
        int payrollSchedule = Integer.parseInt(prefs.getString("payCycle", "1"));
        int firstDayOfWeek = Integer.parseInt(prefs.getString("weekOn", "0"))+1;
         
        if(periodMode == periodToday){	 	
    		if(isAdmin){
    			parameters = selectedBranch + "|" + selectedDepartment + "|" + selectedSection + "|1|" + username + "|" + password;
	    		apiMethod = "getETC";
    		}else{
    			parameters = mobileId + "|1|" + username + "|" + password;
        		apiMethod = "getUserPdf";
    		}
    	}else if(periodMode == periodWeek){
    		if(isAdmin){
    			parameters = selectedBranch + "|" + selectedDepartment + "|" + selectedSection + "|2|" + username + "|" + password;
	    		apiMethod = "getETC";
    		}else{
    			parameters = mobileId + "|2|" + username + "|" + password;
        		apiMethod = "getUserPdf";
    		}
    	}else{ // other periods
    		if(periodMode == periodYesterday){
	    		startCalendar.add(Calendar.DATE, -1);
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));  
				endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
			}else if(periodMode == periodWeek){ // search by weekly
	    		while (startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) // find the first day of calendar
    				startCalendar.add(Calendar.DATE, -1);
	    		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodMonth){
	    		startCalendar.set(Calendar.DAY_OF_MONTH, 1);
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodLastWeek){
	    		while (startCalendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) // find the first day of calendar
	    			startCalendar.add(Calendar.DATE, -1);
	    		
	    		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
	    		startCalendar.add(Calendar.DATE, -7);
	    		endCalendar.add(Calendar.DATE, -1); // minus 1 to let it show last day is only previous day without the current day
	    		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
	    	}else if(periodMode == periodThisPayroll){ // payroll sycle
				adjustPayrollRange(); // adjust payroll start and end dates
					    		
	    		startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
			}else if(periodMode == periodLastPayroll){ // payroll sycle
				adjustPayrollRange(); // adjust payroll start and end dates

				if (payrollSchedule == 1){
					endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					startCalendar.add(Calendar.DATE, -7);
					endCalendar.add(Calendar.DATE, -1);
				}else if(payrollSchedule == 2){
					// After adjustPayrollRange the start is the 1st; moving both ends back one
					// month and setting the end to getActualMaximum covers the whole previous
					// month, such as the 1st to the 30th when that month had 30 days.
					startCalendar.add(Calendar.MONTH, -1);
					endCalendar.add(Calendar.MONTH, -1);
					endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				}else if(payrollSchedule == 3){
					// The PDF fortnightly previous period is the 14 days that end the day before the
					// current fortnight starts (the current end may have been clamped to today).
					endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
					startCalendar.add(Calendar.DATE, -14);
					endCalendar.add(Calendar.DATE, -1);
				}else if(payrollSchedule == 4){
					// On the 20th the previous half is the 1st to 15th of this month; on the 10th
					// both ends move back a month, giving the 16th to that month's last day, whose
					// actual length getActualMaximum supplies.
					int curDate = Integer.parseInt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()).split("-")[2]);
					if(curDate > 15){
						startCalendar.set(Calendar.DAY_OF_MONTH, 1);
						endCalendar.set(Calendar.DAY_OF_MONTH, 15);
					}else{
						startCalendar.add(Calendar.MONTH, -1);
						endCalendar.add(Calendar.MONTH, -1);
						startCalendar.set(Calendar.DAY_OF_MONTH, 16);
						endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
				}

				startDate = String.valueOf(DateFormat.format("yyyy-MM-dd", startCalendar));
	    		endDate = String.valueOf(DateFormat.format("yyyy-MM-dd", endCalendar));
			}
        	Log.d("start date", startDate);
	    	Log.d("end date", endDate);
	    	
	    	if(isAdmin){
    			parameters = selectedBranch + "|" + selectedDepartment + "|" + selectedSection + "|" + username + "|" + startDate 
	    						+ "|" + endDate + "|" + password;
    			apiMethod = "getETCdate";	    			
    		}else{
    			parameters = mobileId + "|" + startDate + "|" + endDate + "|" + username + "|" + password;
	    		apiMethod = "getUserPdfBySelectDate";
    		}
    	}
        Log.d("link "+ String.valueOf(periodMode), apiMethod);
        
    	webView.setWebChromeClient(new WebChromeClient());
		// The report client receives the parameters and, like the other clients, replaces whatever
		// request owned the WebView before.
		webView.setWebViewClient(new AttendanceReportWebViewClient(this, parameters));
            
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        	webView.loadUrl("file:///android_asset/www/enc_kitkat.html#notification-launch"); 
		else
			webView.loadUrl("file:///android_asset/www/enc.html");
    }
	
	/**
	 * 
	 * HTTP GET UTILITY - NB. BLOCKING, CALL FROM NON-UI THREAD ONLY
	 * 
	 * */
	public String httpGet(String url) {
        String jsonResult = "";; 
		try {     
		    HttpGet request = new HttpGet(url);
		    
		    BasicHttpParams httpParams = new BasicHttpParams();
	        final int CONN_TIMEOUT = 20000;
	        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, CONN_TIMEOUT);
		    
		    // A new client is built per call, so no connections are reused between requests.
		    HttpClient client = new DefaultHttpClient(httpParams);
		    HttpResponse response = client.execute(request);
	
		    InputStream inputStream = response.getEntity().getContent();
	
		    if (inputStream != null) {
				jsonResult = readStream(inputStream);
		    }
		} catch (ConnectTimeoutException e){
			Log.d("ConnectTimeoutException", e.getMessage());
			jsonResult = "timeout";
		} catch (ConnectException e){
			Log.d("ConnectException", e.getMessage());
			jsonResult = "timeout";
		} catch (Exception e) {
			if(e.getMessage() == null){
				jsonResult = "timeout";
			}else{
				e.printStackTrace();
				jsonResult = "wronghost";
			}
		}
		return jsonResult;
	}

	/*** EVENTS ***/

    @Override
    public void onPageDeselected() {
    }

    // Both pager callbacks are empty, so switching pages neither reloads nor pauses anything here.
    @Override
    public void onPageSelected() {
    }




	// An admin looking at an attendance view returns to the staff list; from the list, and always
	// for non-admins, the host activity is finished.
	public void goBack() {
        if (isAdmin) {
            if (attnLayout.getVisibility() == View.VISIBLE) {
                userList.setVisibility(View.VISIBLE);
                attnLayout.setVisibility(View.GONE);
                isAdminUi = true;
            } else {
                ((MainPagerActivity)getActivity()).finish();
            }
        } else {
            ((MainPagerActivity)getActivity()).finish();
        }
    }

	/*** LIFECYCLE ***/

    public void setupContent() {
        // The order matters: initPrefs supplies appContext and prefs, bindViews must find the
        // views before applyLabels writes text to them, and configureByRole needs the labels and
        // may start a request at once.
        initPrefs();
        bindViews(rootView);
        applyLabels();
        configureByRole();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Each view creation reruns setupContent, creating a new WebView and
        // opening the database again.
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        setupContent();
        return rootView;
    }

}
