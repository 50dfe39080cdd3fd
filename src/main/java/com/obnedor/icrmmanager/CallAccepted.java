/*
 * Records an engineer's acceptance or rejection of a service call. The "CallAccept" intent extra
 * picks the mode: accept shows ETA date and time fields, and reject shows a sub-status spinner
 * filled from tbl_callreject_status. The date and time pickers write zero-padded text into the ETA
 * fields through the shared year, month, day, hour and minutes fields. On Save the screen builds a
 * timestamp and reads a last known location, then validates the input. It then queues a "Followup"
 * job through SyncDBAdapter and updates the ticket's row in pending_site_call_list. The helper and
 * adapter opened in onCreate are closed in onDestroy.
 */
package com.obnedor.icrmmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.GPSDialog;
import com.obnedor.icrmmanager.helper.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallAccepted extends Activity{

	Button btnNavigateBack,btnSave,btnCancel;
	/**
	 * Only strETADateTime starts as an empty string, and only the accept path fills it, so a
	 * reject save sends an empty ETA.
	 */
	String strCallacceptMode,docketno,guid,uname,latis,longis,csTime,strPageNo,strETADateTime="";  
	protected String TAG="CallAccepted";
	SharedPreferences preferences;
	
	LinearLayout llyETA,llySubstatus;
	EditText etETADate,etETAtime,etDocketNo,etComments;
	Spinner spSubstatus;
	ConnectionDetector cd;
	LocationManager locationManager;
	String gps_option,traceUsing;
	long gotDateMills;
	DatabaseHelper dbHelper; 
	SQLiteDatabase readdata;
	TextView tvHeader;
	
	ArrayList<String> listCallRejectedStatus = new ArrayList<String>(); 
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minutes;
	/**
	 * Both flags start at 0, so updateDate and updateTime write nothing until a click or focus
	 * handler has set them to 1 just before showing a picker.
	 */
	private int checkDate;
	private int checkTime;
	/**
	 * These ids go to showDialog and are resolved in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	static final int TIME_DIALOG_ID = 2;
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * DatePicker reports a zero-based month, which is stored as is; updateDate adds 1 when
	 * printing it.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,int dayOfMonth) {
			year=yr;
			month=monthOfYear;
			day=dayOfMonth;
			updateDate();
		}
	};
	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			hour=hourOfDay;
			minutes=minute;
			updateTime();
		}
	};
	SyncDBAdapter syncDBAdapter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callaccept);
		cd=new ConnectionDetector(getApplicationContext());
		//Runtime Permissions
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			MultiplePermissions();
		}
		llyETA=(LinearLayout)findViewById(R.id.llETATime);
		llySubstatus=(LinearLayout)findViewById(R.id.llSubStatus);
		etETADate=(EditText)findViewById(R.id.etETADate);
		etETAtime=(EditText)findViewById(R.id.etETATime);
		etDocketNo=(EditText)findViewById(R.id.etDocketNo);
		etComments=(EditText)findViewById(R.id.etComments);
		
		btnSave=(Button)findViewById(R.id.btnSave);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		btnNavigateBack=(Button)findViewById(R.id.btn_navigate_back);
		
		spSubstatus=(Spinner)findViewById(R.id.spSubStatus);
		
		tvHeader=(TextView)findViewById(R.id.tvHeaderCallAccept);
		
		// Exactly "CallAccepted" selects accept mode; any other value takes every reject branch
		// below.
		strCallacceptMode=getIntent().getStringExtra("CallAccept");
		docketno=getIntent().getStringExtra("ticketNo");
		strPageNo=getIntent().getStringExtra("pageno");
		
		etDocketNo.setText(docketno);
		
		dbHelper = new DatabaseHelper(getApplicationContext(),"Siemens",null,DatabaseHelper.DATABASE_VERSION);
		readdata=dbHelper.getReadableDatabase();
		// readdata is reassigned, so the handle it keeps is the writable one, which onDestroy
		// closes.
		readdata=dbHelper.getWritableDatabase();
		
		syncDBAdapter=new SyncDBAdapter(this);
		syncDBAdapter.open();
		
		
		preferences  = PreferenceManager.getDefaultSharedPreferences(this);
		guid = preferences.getString("GUID","");
		uname = preferences.getString("Username","");
		gps_option = preferences.getString("GPS","");
		
		
		if(strCallacceptMode.equals("CallAccepted"))
		{
			llySubstatus.setVisibility(View.GONE);
			llyETA.setVisibility(View.VISIBLE);
			tvHeader.setText("Call Accepted");
		}
		else
		{
			llySubstatus.setVisibility(View.VISIBLE);
			llyETA.setVisibility(View.GONE);
			tvHeader.setText("Call Rejected");	
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// showGPSDisabledAlertToUser only acts when the GPS preference is "Yes", so a disabled
		// provider alone opens nothing.
		if(!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
		{
			showGPSDisabledAlertToUser();
		}
		
		
		// The picker opens both on focus gain and on click, so the first tap (which only focuses
		// the field) and later taps both open it.
		etETADate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkDate=1;
				showDialog(DATE_DIALOG_ID);
				
			}
		});
		etETADate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					checkDate=1;
					showDialog(DATE_DIALOG_ID);
				}
				
			}
		});
		etETAtime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkTime=1;
				showDialog(TIME_DIALOG_ID);
			}
		});
		etETAtime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					checkTime=1;
					showDialog(TIME_DIALOG_ID);
					}
			}
		});
		
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				}
		});
		// Cancel returns RESULT_OK with an empty intent, while the navigate-back button finishes
		// without setting any result.
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		
		// Every SUBVALS row is copied into the list in query order, and that list is the spinner's
		// only source, so an empty table gives an empty spinner.
		SQLiteDatabase sqliteData = dbHelper.getWritableDatabase();
		String query = "Select SUBVALS from tbl_callreject_status";
		Cursor readSubStatus = sqliteData.rawQuery(query, null);
		readSubStatus.moveToFirst();
		while (readSubStatus.isAfterLast() == false) 
		{
			String subVals = readSubStatus.getString(readSubStatus.getColumnIndex("SUBVALS"));

			listCallRejectedStatus.add(subVals);
			readSubStatus.moveToNext();
		}
		readSubStatus.close();
		sqliteData.close();
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCallRejectedStatus);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSubstatus.setAdapter(spinnerArrayAdapter);
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try 
				{
					// Reset on every save so that a failed location lookup sends empty strings
					// instead of values from an earlier attempt.
					latis="";longis="";traceUsing="";

					SQLiteDatabase sqliteDB =  dbHelper.getReadableDatabase();
					
					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(CallAccepted.this);
					gotDateMills = preference.getLong("DATE", 0);
					Date updated;
					Date actualStartDate=null;
					SimpleDateFormat cdf;
					// Utilities.addMinutesToDate gets the stored "GMT" preference and the current
					// GMT date. The stored "DATE" milliseconds are added to its result, so with
					// DATE at 0 the result is unchanged.
					updated = new Date(Utilities.addMinutesToDate
							(preference.getLong("GMT", 0), Utilities.getGMTDate())	.getTime()+gotDateMills);
					// English month name, day, year and 12-hour time with AM/PM; the ETA below is
					// reformatted to the same pattern.
					cdf = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",Locale.ENGLISH);
					csTime=cdf.format(updated.getTime());
					
					// The network provider is tried only when GPS is enabled but has no last fix;
					// with GPS disabled, latitude, longitude and traceUsing all stay empty.
					if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER))
					{
						Location location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

						if(location!=null){
							traceUsing="GPS";
							latis= Double.toString(location.getLatitude());
							longis= Double.toString(location.getLongitude());
						}
						else
						{
							location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if(location!=null){
								traceUsing="NetWork";
								latis= Double.toString(location.getLatitude());
								longis= Double.toString(location.getLongitude());
							}
						}
					}

					Log.i("Latitude=",latis);
					Log.i("Longtitude=", longis);
					
					if(strCallacceptMode.equals("CallAccepted"))
					{
						
						// The ETA is parsed before validation so that actualStartDate exists for
						// the past-time check. The date text goes through Utilities.dateFormat, is
						// joined with the HH:mm time and parsed as "dd MMM yyyy HH:mm".
						if(etETADate.getText().toString().trim().equals("")==false && etETAtime.getText().toString().trim().equals("")==false)
						{
						strETADateTime=Utilities.dateFormat(etETADate.getText().toString())+" "+etETAtime.getText().toString();
						
						SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
						SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",Locale.ENGLISH);
						try {
							actualStartDate = sdf.parse(strETADateTime);
							System.out.println("StartDateTime "+strETADateTime);
							
							System.out.println("actualStartDate "+actualStartDate);
							strETADateTime=df.format(actualStartDate);
							System.out.println("Output actualStartDate "+strETADateTime);
							
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						}
						
						String strComments=etComments.getText().toString().trim();
						if(etDocketNo.getText().toString().trim().equals(""))
						{
							showAlertDialog("Docket No can't be Empty!");
						}
						else if(etETADate.getText().toString().trim().equals("") || etETAtime.getText().toString().trim().equals(""))
						{
							showAlertDialog("Scheduled Date and Time can't be Empty!");
						}
						else if(actualStartDate.before(new Date()))
						{
							
							showAlertDialog("Scheduled Date and Time can't lesser than current date time!");
						}
						
						else if(etComments.getText().toString().trim().equals(""))
						{
							showAlertDialog("Comments can't be Empty");
						}
						else if(strComments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") && strComments.contains("delete") == false
								&& strComments.contains("select") == false
								&& strComments.contains("truncate") == false && strComments.contains("having") == false
								&& strComments.contains("http") == false
								&& strComments.contains("www") == false)
						{
							// The job and the row update use the docketno from the intent; the
							// editable docket field is only checked for being non-empty. In accept
							// mode the sub-status argument is empty.
							syncDBAdapter.insertSaveJobs(uname, guid,
									"Followup", 0, docketno,strComments,
									csTime, latis, longis,
									traceUsing,strCallacceptMode,
									"",strETADateTime,
									"", "", "",
									"", "", "","","","","","","","","",
									"", "");

							// Accept marks the ticket's activity and CALL_ACCEPTED flag; the
							// reject branch changes STAGE instead.
							sqliteDB.execSQL("UPDATE pending_site_call_list SET C_ACTIVITY='Engineer Started',CALL_ACCEPTED='Yes' WHERE TICKET_NUMBER=?;", new Object[]{docketno});
							sqliteDB.close();
							// The dialog is not cancelable, so the screen closes only through OK.
							AlertDialog.Builder alertDialog=new	AlertDialog.Builder(CallAccepted.this);
							alertDialog.setMessage("Saved Successfully");
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,int which) 
								{
									finish();
									overridePendingTransition(R.anim.slide_in_left,
											R.anim.slide_out_right);				
								}
							});
							alertDialog.show();
						}
						else 
						{
							showAlertDialog("Comments has Special Character");
						}
					  }
					else
					{
						String strComments=etComments.getText().toString().trim();
						
						if(etDocketNo.getText().toString().trim().equals(""))
						{
							showAlertDialog("Docket No can't be Empty!");
						}
						else if(spSubstatus.getSelectedItem().toString().trim().equals("--Select--"))
						{
							showAlertDialog("Please select a Sub Status!");
						}
						else if(etComments.getText().toString().trim().equals(""))
						{
							showAlertDialog("Comments can't be Empty");
						}
						else if(strComments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") && strComments.contains("delete") == false
								&& strComments.contains("select") == false
								&& strComments.contains("truncate") == false && strComments.contains("having") == false
								&& strComments.contains("http") == false
								&& strComments.contains("www") == false)
						{
							
							// Reject passes the spinner's selected text as the sub-status and the
							// empty ETA string.
							syncDBAdapter.insertSaveJobs(uname, guid,
									"Followup", 0, docketno,strComments,
									csTime, latis, longis,
									traceUsing,strCallacceptMode,
									spSubstatus.getSelectedItem().toString(),strETADateTime,
									"", "", "",
									"", "", "","","","","","","","","",
									"", "");
							sqliteDB.execSQL("Update pending_site_call_list Set STAGE='Call Rejected' Where TICKET_NUMBER=?", new Object[]{docketno});
							sqliteDB.close();
							AlertDialog.Builder alertDialog=new AlertDialog.Builder(CallAccepted.this);
							alertDialog.setMessage("Saved Successfully");
							alertDialog.setCancelable(false);
							alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,int which) 
								{
									finish();
									overridePendingTransition(R.anim.slide_in_left,
											R.anim.slide_out_right);			
								}
							});
							alertDialog.show();
						}
						else 
						{
							showAlertDialog("Comments has Special Character");
						}
					}
					
				}
				catch (SecurityException e) 
				{
					e.printStackTrace();
						
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Exception:"+e.toString(), Toast.LENGTH_SHORT)
					.show();
						
				}
			}
		});
		// onCreateDialog runs only the first time each id is shown, so the current date and time
		// set here become the pickers' starting values.
		Calendar mcurrentTime = Calendar.getInstance();
		year = mcurrentTime.get(Calendar.YEAR);
		month = mcurrentTime.get(Calendar.MONTH);
		day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		minutes = mcurrentTime.get(Calendar.MINUTE);
	}
	/**
	 * Produces dd/MM/yyyy text; for example day 5 with month 2 gives "05/03/" followed by the
	 * year.
	 */
	private void updateDate() {
		if(checkDate == 1){
			etETADate.setText(
					new StringBuilder()
					.append(checkDigit(day)).append('/')
					.append(checkDigit(month+1)).append('/')
					.append(year));
		}
	}
	@Override
	protected Dialog onCreateDialog(int id){
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateListener, year, month, day);
		case TIME_DIALOG_ID:
			// The picker runs in 24-hour mode, matching the HH:mm part parsed on save.
			return new TimePickerDialog(this,timeListener,hour,minutes,true);
		default:
			return null;
		}
	}
	/**
	 * Pads single digits: 7 gives "07", while 12 stays "12".
	 */
	public String checkDigit(int number){

		return number<=9?"0"+number:String.valueOf(number);
	}
	/**
	 * Produces HH:mm text; for example hour 9 and minute 5 give "09:05".
	 */
	private void updateTime() {
		if(checkTime ==1){
			etETAtime.setText(
					new StringBuilder()
					.append(checkDigit(hour)).append(':')
					.append(checkDigit(minutes)));
		}
	}
	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
		readdata.close();
		// also the database a save opened and left open when its checks failed
		dbHelper.close();
		// Closes the adapter that was opened in onCreate.
		syncDBAdapter.close();		
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);	
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reading the preference on each resume picks up a change made while the screen was in
		// the background.
		gps_option = preferences.getString("GPS","");
		if(locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER) == false && gps_option.equals("Yes"))
		{
			showGPSDisabledAlertToUser();
		}
	}
	
	/**
	 * Collects ACCESS_FINE_LOCATION if it is not granted and requests whatever was collected. The
	 * answer arrives in onRequestPermissionsResult under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			ActivityCompat.requestPermissions(CallAccepted.this, permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Adds a missing permission to the list in either case. It returns false only when the
	 * permission is missing and no rationale should be shown.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

			// The map is seeded as granted, so an empty result array (an interrupted request)
			// leaves the screen open. An explicit denial shows a toast and finishes the activity.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// Check for ACCESS_FINE_LOCATION
			if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				// Permission Denied
				Toast.makeText(CallAccepted.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	//----------------------------if service not avalable----------------------------------------
		private void showGPSDisabledAlertToUser(){
			// The GPS prompt is started as a separate activity with FLAG_ACTIVITY_NEW_TASK, and
			// only when the GPS preference is "Yes".
			if(gps_option.equals("Yes"))
			{
				Intent in=new Intent(CallAccepted.this, GPSDialog.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);

			}

		}
	
	/**
	 * Used by every failed save check; the OK button only dismisses the dialog, so the screen and
	 * its input stay as they were.
	 */
	private void showAlertDialog(String Message)
	{
		
		AlertDialog.Builder alert=new AlertDialog.Builder(CallAccepted.this);
		alert.setMessage(Message);
		alert.setCancelable(false);
		alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				
			}
		});
		alert.show();
		
	}
	
	
}
