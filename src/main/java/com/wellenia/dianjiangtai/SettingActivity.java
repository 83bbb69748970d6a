/*
 * Builds the settings page fragment. onCreateView saves the inflater and container, then calls
 * initialize. initialize loads two SharedPreferences stores and inflates the Arabic or standard
 * layout based on the stored language. It then runs initViews, applyLocalizedText and
 * populateSettings in that order: widgets are bound and given listeners, labels are filled from
 * the language store with resource strings as fallback, and switch states, date choices and device
 * details come from the settings store. handleBack either shows the settings panel again or
 * finishes the host activity.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.wellenia.dianjiangtai.object.PageSelectionCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingActivity extends Fragment implements PageSelectionCallback
{

	/**
	 * Compared with the stored "mode" in initialize; the clock-in fragment is looked up only when
	 * the two match.
	 */
	int						clockInMode				= 1;
	/**
	 * Read from the "mode" key with default 0, so a missing key never equals clockInMode.
	 */
	int						mode;
	Context					context;
	public LinearLayout settingPage				= null;
	/**
	 * Set in applyLocalizedText and read in populateSettings to pick the spinner adapter, so
	 * applyLocalizedText must run first.
	 */
	private boolean			isArabic				= false;
	public View				rootView;
	/**
	 * inflater and container stay null until onCreateView stores them; initialize inflates
	 * rootView with them.
	 */
	public LayoutInflater	inflater;
	public ViewGroup		container;
	/**
	 * Settings store "DianJiangTai", holding values as strings: "true"/"false" for the switches
	 * and a numeric string for the date position.
	 */
	SharedPreferences		prefs;
	/**
	 * Language store "DianJiangTai_Language" with translated texts under short keys; a missing key
	 * falls back to the bundled string resource.
	 */
	private SharedPreferences languagePrefs;	
	private TextView serverConnLabel;
	private TextView		serverAddressLabel;
	private TextView		timeFormatLabel;
	private TextView		dateFormatLabel;
	private TextView		soundLabel;
	private TextView		workcodeLabel;
	private TextView		geoLabel;
	private TextView		contactLabel;
	private TextView		feedbackLabel;
	private TextView		websiteLabel;
	private TextView		aboutLabel;
	private TextView		appNameLabel;
	private TextView		versionLabel;
	private TextView		modelLabel;
	private TextView		andVersionLabel;
	private TextView		mobileIdLabel;
	private TextView		appNameValue;
	private TextView		versionValue;
	private TextView		modelValue;
	private TextView		andVersionValue;
	private TextView		mobileIdValue;
	private TextView infoText;
	private View serverConnRow;
	private View timeFormatRow;
	private View soundRow;
	private View workcodeRow;
	private View geoRow;
	private View feedbackRow;
	private View websiteRow;
	Switch timeSwitch;
	Switch soundSwitch;
	Switch workcodeSwitch;
	Switch geoSwitch;
	private Button helpButton;
	private Button infoButton;
	private Button backButton;
	private Spinner dateSpinner;
	/**
	 * Month names are filled by applyLocalizedText and read by getLocalizedMonth; they are null
	 * until then.
	 */
	private String januaryText;
	private String februaryText;
	private String marchText;
	private String aprilText;
	private String mayText;
	private String juneText;
	private String julyText;
	private String augustText;
	private String septemberText;
	private String octoberText;
	private String novemberText;
	private String decemberText;
	/**
	 * Set in initialize from the same "language" key that applyLocalizedText uses for isArabic.
	 */
	private String languageCode;
	private String appNameText;
	String chooseAppText;
	String chooseEmailText;
	/**
	 * Assigned only in clock-in mode, and even then it is null if no fragment carries the stored
	 * tag.
	 */
	ClockInActivity clockInFragment;
	ImageView timeIcon;
	ImageView soundIcon;
	ImageView workcodeIcon;
	ImageView geoIcon;
	 

	public SettingActivity()
	{
	}

	/**
	 * Matches, ignoring case, either an English month name or a two-digit number, so "march" and
	 * "03" both give marchText. Any other input, such as "3", returns the empty string.
	 */
	private String getLocalizedMonth(String month)
	{
		String monthStr = "";
		if (month.equalsIgnoreCase("January") || month.equalsIgnoreCase("01"))
			monthStr = januaryText;
		else if (month.equalsIgnoreCase("February") || month.equalsIgnoreCase("02"))
			monthStr = februaryText;
		else if (month.equalsIgnoreCase("March") || month.equalsIgnoreCase("03"))
			monthStr = marchText;
		else if (month.equalsIgnoreCase("April") || month.equalsIgnoreCase("04"))
			monthStr = aprilText;
		else if (month.equalsIgnoreCase("May") || month.equalsIgnoreCase("05"))
			monthStr = mayText;
		else if (month.equalsIgnoreCase("June") || month.equalsIgnoreCase("06"))
			monthStr = juneText;
		else if (month.equalsIgnoreCase("July") || month.equalsIgnoreCase("07"))
			monthStr = julyText;
		else if (month.equalsIgnoreCase("August") || month.equalsIgnoreCase("08"))
			monthStr = augustText;
		else if (month.equalsIgnoreCase("September") || month.equalsIgnoreCase("09"))
			monthStr = septemberText;
		else if (month.equalsIgnoreCase("October") || month.equalsIgnoreCase("10"))
			monthStr = octoberText;
		else if (month.equalsIgnoreCase("November") || month.equalsIgnoreCase("11"))
			monthStr = novemberText;
		else if (month.equalsIgnoreCase("December") || month.equalsIgnoreCase("12"))
			monthStr = decemberText;
		return monthStr;
	}

	/**
	 * Binds views from the inflated root and gives each listener this fragment so handlers can
	 * reach its fields. This must run before applyLocalizedText and populateSettings, which write
	 * into these views.
	 */
	private void initViews(View view)
	{
		settingPage = (LinearLayout) view.findViewById(R.id.v_setting_page);
		serverConnLabel = (TextView) view.findViewById(R.id.tv_setting_serverconn);
		serverAddressLabel = (TextView) view.findViewById(R.id.tv_setting_serveraddress);
		timeFormatLabel = (TextView) view.findViewById(R.id.tv_setting_timeformat);
		dateFormatLabel = (TextView) view.findViewById(R.id.tv_setting_dateformat);
		soundLabel = (TextView) view.findViewById(R.id.tv_setting_sound);
		workcodeLabel = (TextView) view.findViewById(R.id.tv_setting_workcode);
		geoLabel = (TextView) view.findViewById(R.id.tv_setting_geo);
		contactLabel = (TextView) view.findViewById(R.id.tv_setting_contact);
		feedbackLabel = (TextView) view.findViewById(R.id.tv_setting_feedback);
		websiteLabel = (TextView) view.findViewById(R.id.tv_setting_website);
		aboutLabel = (TextView) view.findViewById(R.id.tv_setting_about);
		appNameLabel = (TextView) view.findViewById(R.id.tv_setting_appname);
		versionLabel = (TextView) view.findViewById(R.id.tv_setting_version);
		modelLabel = (TextView) view.findViewById(R.id.tv_setting_model);
		andVersionLabel = (TextView) view.findViewById(R.id.tv_setting_andversion);
		mobileIdLabel = (TextView) view.findViewById(R.id.tv_setting_mobileid);
		appNameValue = (TextView) view.findViewById(R.id.val_setting_appname);
		versionValue = (TextView) view.findViewById(R.id.val_setting_version);
		modelValue = (TextView) view.findViewById(R.id.val_setting_model);
		andVersionValue = (TextView) view.findViewById(R.id.val_setting_andversion);
		mobileIdValue = (TextView) view.findViewById(R.id.val_setting_mobileid);
		timeIcon = (ImageView) view.findViewById(R.id.img_setting_time);
		soundIcon = (ImageView) view.findViewById(R.id.img_setting_sound);
		workcodeIcon = (ImageView) view.findViewById(R.id.img_setting_workcode);
		geoIcon = (ImageView) view.findViewById(R.id.img_setting_geo);
		
		serverConnRow = view.findViewById(R.id.v_setting_serverconn);
		serverConnRow.setOnClickListener(new SettingConnectionClickListener(this));
		
		timeFormatRow = view.findViewById(R.id.v_setting_timeformat);
		timeFormatRow.setOnClickListener(new SettingsTimeRowClickListener(this));
		
		soundRow = view.findViewById(R.id.v_setting_sound);
		soundRow.setOnClickListener(new SettingsSoundRowClickListener(this));
		
		workcodeRow = view.findViewById(R.id.v_setting_workcode);
		workcodeRow.setOnClickListener(new SettingsWorkCodeRowClickListener(this));
		
		geoRow = view.findViewById(R.id.v_setting_geo);
		geoRow.setOnClickListener(new SettingsLocationRowClickListener(this));		
		
		feedbackRow = view.findViewById(R.id.v_setting_feedback);		
		feedbackRow.setOnClickListener(new EmailSupportClickListener(this));
		
		websiteRow = view.findViewById(R.id.v_setting_website);		
		websiteRow.setOnClickListener(new WebsiteClickListener(this));

		// Check listeners are attached before populateSettings calls setChecked, so restoring a
		// saved state that changes a switch also fires its listener.
		timeSwitch = (Switch) view.findViewById(R.id.switch_setting_time);
		timeSwitch.setOnCheckedChangeListener(new TimeCheckListener(this));

		soundSwitch = (Switch) view.findViewById(R.id.switch_setting_sound);
		soundSwitch.setOnCheckedChangeListener(new SoundCheckListener(this));

		workcodeSwitch = (Switch) view.findViewById(R.id.switch_setting_workcode);
		workcodeSwitch.setOnCheckedChangeListener(new WorkCodeCheckListener(this));	

		geoSwitch = (Switch) view.findViewById(R.id.switch_setting_geo);
		geoSwitch.setOnCheckedChangeListener(new LocationCheckListener(this));
		
		dateSpinner = (Spinner) view.findViewById(R.id.spin_setting_date);
		// Attached before populateSettings calls setSelection, so that restored position can reach
		// DateSpinnerListener as a selection.
		dateSpinner.setOnItemSelectedListener(new DateSpinnerListener(this));
		
		helpButton = (Button) view.findViewById(R.id.btn_setting_help);
		helpButton.setOnClickListener(new PdfExportClickListener(this));
		
		infoButton = (Button) view.findViewById(R.id.btn_setting_info);
		infoButton.setOnClickListener(new HidePanelClickListener(this));

		infoText = (TextView) view.findViewById(R.id.tv_info);
		
		backButton = (Button) view.findViewById(R.id.btn_setting_back);
		backButton.setOnClickListener(new ShowPanelClickListener(this));
		
	}

	/**
	 * Each lookup takes the translated value from languagePrefs, or the resource string when the
	 * key is absent. It also caches chooser titles, month names and the app name in fields for
	 * later methods.
	 */
	private void applyLocalizedText()
	{
		helpButton.setText(languagePrefs.getString("help", getResources().getString(R.string.btn_help)));
		infoButton.setText(languagePrefs.getString("info", getResources().getString(R.string.btn_info)));
		backButton.setText(languagePrefs.getString("back", getResources().getString(R.string.action_back)));
		chooseAppText = languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
		chooseEmailText = languagePrefs.getString("chooseemail", getResources().getString(R.string.chooseemail));
		serverConnLabel.setText(languagePrefs.getString("serverconn", getResources().getString(R.string.serverconn)));
		serverAddressLabel.setText(languagePrefs.getString("serveraddress",
				getResources().getString(R.string.serveraddress)));
		timeFormatLabel.setText(languagePrefs.getString("timeformat", getResources().getString(R.string.timeformat)));
		dateFormatLabel.setText(languagePrefs.getString("dateformat", getResources().getString(R.string.dateformat)));
		soundLabel.setText(languagePrefs.getString("sound", getResources().getString(R.string.sound)));
		workcodeLabel.setText(languagePrefs.getString("workcode", getResources().getString(R.string.workcode)));
		geoLabel.setText(languagePrefs.getString("geolocation", getResources().getString(R.string.geolocation)));
		contactLabel.setText(languagePrefs.getString("contactus", getResources().getString(R.string.contactus)));
		feedbackLabel.setText(languagePrefs.getString("feedback", getResources().getString(R.string.feedback)));
		websiteLabel.setText(languagePrefs.getString("website", getResources().getString(R.string.website)));
		aboutLabel.setText(languagePrefs.getString("about", getResources().getString(R.string.about)));
		appNameLabel.setText(languagePrefs.getString("appname", getResources().getString(R.string.appname)));
		versionLabel.setText(languagePrefs.getString("version", getResources().getString(R.string.version)));
		modelLabel.setText(languagePrefs.getString("devicemodal", getResources().getString(R.string.devicemodal)));
		andVersionLabel.setText(languagePrefs.getString("androidversion", getResources().getString(R.string.andversion)));
		mobileIdLabel.setText(languagePrefs.getString("mobileid", getResources().getString(R.string.mobileid)));
		
		// stored texts carry literal "\n" sequences; turn them into line breaks
		final String infoString=languagePrefs.getString("settingsinfo", getResources().getString(R.string.home_text)).replaceAll("\\\\n","\\\n");
		
		infoText.setText(infoString);
		// Lets the info text scroll inside its view when it is longer than the view.
		infoText.setMovementMethod(new ScrollingMovementMethod());
		
		januaryText = languagePrefs.getString("jan", getResources().getString(R.string.jan));
		februaryText = languagePrefs.getString("feb", getResources().getString(R.string.feb));
		marchText = languagePrefs.getString("mar", getResources().getString(R.string.mar));
		aprilText = languagePrefs.getString("apr", getResources().getString(R.string.apr));
		mayText = languagePrefs.getString("may", getResources().getString(R.string.may));
		juneText = languagePrefs.getString("jun", getResources().getString(R.string.jun));
		julyText = languagePrefs.getString("jul", getResources().getString(R.string.jul));
		augustText = languagePrefs.getString("aug", getResources().getString(R.string.aug));
		septemberText = languagePrefs.getString("sep", getResources().getString(R.string.sep));
		octoberText = languagePrefs.getString("oct", getResources().getString(R.string.oct));
		novemberText = languagePrefs.getString("nov", getResources().getString(R.string.nov));
		decemberText = languagePrefs.getString("dec", getResources().getString(R.string.dec));
		appNameText = languagePrefs.getString("djtname", getResources().getString(R.string.app_name));
		
		// Off shows the 12-hour label and on shows 24-hour; populateSettings leaves this switch
		// unchecked when the stored time is "false".
		timeSwitch.setTextOff(languagePrefs.getString("12hour", getResources().getString(R.string.twelvehour)));
		timeSwitch.setTextOn(languagePrefs.getString("24hour", getResources().getString(R.string.twentyfourhour)));
		
		// Off reads as always approve and on as ask every time, matching the location switch state
		// set in populateSettings.
		geoSwitch.setTextOff(languagePrefs.getString("alwaysapprove", getResources().getString(R.string.alwaysapprove)));
		geoSwitch.setTextOn(languagePrefs.getString("askeverytime", getResources().getString(R.string.askeverytime)));
		
		soundSwitch.setTextOff(languagePrefs.getString("off", getResources().getString(R.string.off)));
		soundSwitch.setTextOn(languagePrefs.getString("on", getResources().getString(R.string.on)));
		
		workcodeSwitch.setTextOff(languagePrefs.getString("off", getResources().getString(R.string.off)));
		workcodeSwitch.setTextOn(languagePrefs.getString("on", getResources().getString(R.string.on)));
		
		// The language defaults to "chs". Nothing in this class sets isArabic back to false, so it
		// only ever turns on.
		if(prefs.getString("language", "chs").equalsIgnoreCase("ar"))
		{
			isArabic = true;
		}
	}

	/**
	 * Builds three orderings of today's date with a localized month name for the spinner. It then
	 * restores the spinner position and switch states from prefs and fills the about section with
	 * app, version, model, Android release and mobile id.
	 */
	private void populateSettings()
	{
		// localize the month
		final Calendar c = Calendar.getInstance();
		final Date date = new Date();
		// The Date is set to the calendar's instant so the month and the day and year come from
		// the same moment.
		date.setTime(c.getTimeInMillis());
		final String dd = String.valueOf(DateFormat.format("dd", c));
		// The month is formatted as a full English name under Locale.US so getLocalizedMonth can
		// match it whatever the device locale.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", Locale.US);
		final String mm = getLocalizedMonth(String.valueOf(dateFormat.format(date)));
		final String yyyy = String.valueOf(DateFormat.format("yyyy", c));
		// With month M, day 05 and year Y, the entries read "M 05, Y", "05 M, Y" and "Y M, 05".
		// Spinner positions 0, 1 and 2 follow this array order.
		final String combination1 = mm + " " + dd + ", " + yyyy;
		final String combination2 = dd + " " + mm + ", " + yyyy;
		final String combination3 = yyyy + " " + mm + ", " + dd;
		final String[] datesComb =
		{ combination1, combination2, combination3 };

		// Arabic gets its own spinner adapter; both adapters receive the same three strings.
		if(isArabic)
		{
			dateSpinner.setAdapter(new adapter.ArabicSpinnerAdapter(context, datesComb));
		}
		else
		{
			dateSpinner.setAdapter(new adapter.DateAdapter(context, datesComb));
		}
		
		// The stored "date" is a spinner position, default "0". It must parse as an integer or
		// parseInt throws NumberFormatException, and it must fall within 0–2 for this three-item
		// list.
		dateSpinner.setSelection(Integer.parseInt(prefs.getString("date", "0")));

		// Time and location default to unchecked, while sound and workcode default to checked. A
		// stored value other than "false", in any case, checks the switch.
		if(prefs.getString("time", "false").equalsIgnoreCase("false"))
			timeSwitch.setChecked(false);
		else timeSwitch.setChecked(true);
		
		if(prefs.getString("sound", "true").equalsIgnoreCase("false"))
			soundSwitch.setChecked(false);
		else soundSwitch.setChecked(true);
		
		if(prefs.getString("workcode", "true").equalsIgnoreCase("false"))
			workcodeSwitch.setChecked(false);
		else workcodeSwitch.setChecked(true);
		
		if(prefs.getString("location", "false").equalsIgnoreCase("false"))
			geoSwitch.setChecked(false);
		else geoSwitch.setChecked(true);

		// If the package lookup fails, versionName stays empty and the version value reads just
		// "v".
		String versionName = "";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		String appName;
		String version;
		String model;
		String andVersion;
		String mobileId;
		// In the Arabic layout the colon follows the value and the date spinner is right-aligned.
		// The app name here is a fixed Latin string instead of appNameText.
		if(languageCode.equalsIgnoreCase("ar"))
		{
			dateSpinner.setGravity(Gravity.RIGHT);
			appName = "Dian Jiang Tai :";
			version = "v" +versionName + " :";
			model = Build.MODEL + " :";
			andVersion = Build.VERSION.RELEASE+" :";
			mobileId = prefs.getString("mobileid", "-") + " :";
		}
		else
		{
			appName = ": "+ appNameText;
			version = ": v"+ versionName;
			model = ": "+Build.MODEL;
			andVersion = ": "+Build.VERSION.RELEASE;
			// A missing mobile id shows as "-".
			mobileId = ": "+ prefs.getString("mobileid", "-");
		}
		appNameValue.setText(appName);
		versionValue.setText(version);
		modelValue.setText(model);
		andVersionValue.setText(andVersion);
		mobileIdValue.setText(mobileId); 		
	}

	/**
	 * The order matters. Stores and languageCode must be ready before the layout is inflated with
	 * onCreateView's inflater and container. The views must be bound before texts and values are
	 * written into them.
	 */
	public void initialize()
	{
		// Initialize variables
		context = getActivity().getApplicationContext();
		((MainPagerActivity) getActivity()).setFragmentTag("setting", this.getTag());
		languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);
		prefs = context.getSharedPreferences("DianJiangTai", Context.MODE_PRIVATE);
		mode = prefs.getInt("mode",0);
		languageCode = prefs.getString("language", "chs");
		// Only "ar" selects the right-to-left layout; every other code, including the default
		// "chs", uses the standard one.
		if(languageCode.equalsIgnoreCase("ar")) rootView = inflater.inflate(R.layout.fragment_setting_ar, container, false);
		else rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		String clockInTag = ((MainPagerActivity) getActivity()).getFragmentTag("clockin");
		if(mode==clockInMode) clockInFragment = (ClockInActivity) getActivity().getSupportFragmentManager().findFragmentByTag(clockInTag);
		initViews(rootView);
		applyLocalizedText();
		populateSettings();
	}

	/**
	 * Page selection and deselection do nothing; all setup happens when the view is created.
	 */
	@Override
	public void onPageSelected()
	{
	}

	@Override
	public void onPageDeselected()
	{
	}
	
	/**
	 * A back press while the settings panel is hidden shows it again; a press while it is visible
	 * finishes the host activity.
	 */
	public void handleBack()
	{
		 if(settingPage.getVisibility()!=View.VISIBLE) settingPage.setVisibility(View.VISIBLE);
		 else ((MainPagerActivity) getActivity()).finish();
	}

	/**
	 * Each call reruns the full setup, so rootView and all bound views are replaced with fresh
	 * ones.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		this.container = container;
		initialize();
		return rootView;
	}
}
