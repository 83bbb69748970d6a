package com.wellenia.dianjiangtai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenia.dianjiangtai.object.ImageHelper;

/**
 * Shows one staff member's details passed in the launching intent. It offers call, SMS and email
 * actions to that person.
 */
public class StaffDetailActivity extends Activity
{

	private Button			backButton;
	private TextView		branchLabel;
	private TextView		departmentLabel;
	private TextView		sectionLabel;
	private TextView		fullNameValue;
	private TextView		branchValue;
	private TextView		departmentValue;
	private TextView		sectionValue;
	private TextView		phoneValue;
	private TextView		emailValue;
	private TextView		addressValue;
	private ImageView		phoneIcon;
	private ImageView		messageIcon;
	private ImageView		emailIcon;
	private ImageView		photoView;
	private Context			context	= this;
	private String			phoneNumber;
	private String			emailAddress;
	private String	chooseAppText;
	private String	chooseEmailText;
	private String	noEmailClientText;

	/**
	 * initialize the main components
	 */
	private void bindViews()
	{
		// initialize the layout
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		
		backButton = (Button) findViewById(R.id.btn_staffdetail_done);
		backButton.setOnClickListener(new StaffDetailCloseListener(this));
		
		photoView = (ImageView) findViewById(R.id.img_staffdetail_photo);
		
		phoneIcon = (ImageView) findViewById(R.id.img_staffdetail_phone);		
		phoneIcon.setOnClickListener(new StaffDetailActionListener(this));
		
		messageIcon = (ImageView) findViewById(R.id.img_staffdetail_message);		
		messageIcon.setOnClickListener(new StaffDetailSmsListener(this));
		
		emailIcon = (ImageView) findViewById(R.id.img_staffdetail_email);
		emailIcon.setOnClickListener(new StaffDetailEmailListener(this));

		branchLabel = (TextView) findViewById(R.id.tv_staffdetail_branch);
		departmentLabel = (TextView) findViewById(R.id.tv_staffdetail_department);
		sectionLabel = (TextView) findViewById(R.id.tv_staffdetail_section);
		fullNameValue = (TextView) findViewById(R.id.val_staffdetail_fullname);
		branchValue = (TextView) findViewById(R.id.val_staffdetail_branch);
		departmentValue = (TextView) findViewById(R.id.val_staffdetail_department);
		sectionValue = (TextView) findViewById(R.id.val_staffdetail_section);
		phoneValue = (TextView) findViewById(R.id.val_staffdetail_phone);
		emailValue = (TextView) findViewById(R.id.val_staffdetail_email);
		addressValue = (TextView) findViewById(R.id.val_staffdetail_address);
	}

	/**
	 * fill values for the selected staff
	 * @param staffIntent intent for the selected staff
	 */
	private void populateStaff(Intent staffIntent)
	{
		// get details of the staff from the intent and display them
		String[] staffDetails = staffIntent.getExtras().getStringArray("staff");
		Log.d("staff size", String.valueOf(staffDetails.length));
		Log.d("staff name", staffDetails[1]);
		fullNameValue.setText(staffDetails[1]);
		branchValue.setText(staffDetails[2]);
		departmentValue.setText(staffDetails[3]);
		sectionValue.setText(staffDetails[4]);
		phoneValue.setText(staffDetails[5]);
		emailValue.setText(staffDetails[6]);
		addressValue.setText(staffDetails[7]);
		phoneNumber = staffDetails[5];
		emailAddress = staffDetails[6];

		// decode the photo binary to bitmap and display
		if (staffDetails[9].isEmpty())
		{
			photoView.setImageBitmap(ImageHelper.processPhoto(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.nophoto)));
		}
		else
		{
			byte[] photoBytes = Base64.decode(staffDetails[9], Base64.DEFAULT);
			// decodeByteArray returns null for bytes it cannot decode. That null goes straight to
			// processPhoto.
			Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
			photoView.setImageBitmap(ImageHelper.processPhoto(photo));
		}
	}

	private void applyLocalizedStrings()
	{
		// apply localized strings
		SharedPreferences languagePrefs = context.getSharedPreferences("DianJiangTai_Language", Context.MODE_PRIVATE);		
		branchLabel.setText(languagePrefs.getString("branch",
				getResources().getString(R.string.branch)));

		departmentLabel.setText(languagePrefs.getString("department",
				getResources().getString(R.string.department)));

		sectionLabel.setText(languagePrefs.getString("section",
				getResources().getString(R.string.section)));

		backButton.setText(languagePrefs.getString("back",
				getResources().getString(R.string.action_back)));
		
		chooseAppText =languagePrefs.getString("chooseapp", context.getResources().getString(R.string.chooseapp));
		chooseEmailText =languagePrefs.getString("chooseemail", context.getResources().getString(R.string.chooseemail));
		noEmailClientText =languagePrefs.getString("noemailclient", context.getResources().getString(R.string.noemailclient));
	}

	/**
	 * makes a call to the selected staff
	 */
	final void callStaff()
	{
		// grab the staff's phone number and make the call
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}

	/**
	 * triggers a sms sending activity with the number of the selected staff
	 */
	final void sendSms()
	{
		// Grab the staff's phone number in #string format
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		
		// launch the sms activity and open the necessary activities
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, uri), chooseAppText));

	}

	/**
	 * triggers an email activity with an email of the selected staff
	 */
	final void sendEmail()
	{
		// grab the staff's email in #string format
		String[] recipients = new String[]
		{ emailAddress };
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		
		// prepare the email activity and launch it
		mIntent.setType("message/rfc822");
		mIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		try
		{
			startActivity(Intent.createChooser(mIntent, chooseEmailText));
			Log.i("Finished sending email...", "");
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(context, noEmailClientText, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// display the layout
		setContentView(R.layout.activity_staff_detail);
		Log.d("StaffDetailActivity", "enter");
		
		// Views must be bound before the labels and staff values are written into them.
		bindViews();
		applyLocalizedStrings();
		populateStaff(getIntent());
	}
}
