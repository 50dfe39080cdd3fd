/*
 * Collects a pending-jobs search filter (date range, call type, field, wildcard and free text) and
 * hands it back to the calling activity as its result. onCreate fills the three spinners from the
 * local SQLite tables field_table and sync_table, preselects rows whose default flag is "True",
 * and wires both date boxes to one DatePickerDialog, with checkdatevalue choosing which box
 * receives the picked date. The search button checks the date order and connectivity, then sets a
 * RESULT_OK Intent whose extra names pass through resultKey and finishes. callTypes and resultKey
 * are package-visible hooks that change which call types are listed and what the extras are named.
 * The readable database opened in onCreate stays open until onDestroy, and GPS checks on create,
 * resume and search open GPSDialog only when the stored "GPS" preference is "Yes".
 */
package com.obnedor.icrmmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FinishAllActivity;
import com.obnedor.icrmmanager.helper.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingJobsFilteration extends Activity {
	
	EditText fromDate, toDate,searchText,atm_ID;
	Button searchButton;
	/**
	 * year, month and day hold the picker's date, with month zero-based as in Calendar; onCreate
	 * seeds them with today and onDateSet overwrites them.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * 1 routes the next picked date to fromDate and 2 to toDate; updateDate writes nothing for any
	 * other value, including the initial 0.
	 */
	private int checkdatevalue;
	static final int DATE_DIALOG_ID = 1;
	ArrayList<String> wildList = new ArrayList<String>();
	ArrayList<String> wildList_def = new ArrayList<String>();
	String[] wild,wild_def,call_def,fieldID,fieldVALS,field_def;
	ArrayList<String> fieldListID = new ArrayList<String>();
	ArrayList<String> fieldListVAL = new ArrayList<String>();
	ArrayList<String> fieldListDEF = new ArrayList<String>();
	ArrayList<String> callTypeList = new ArrayList<String>();
	ArrayList<String> callTypeListdef = new ArrayList<String>();
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	Spinner chooseField,chooseCallType,chooseWildcard;
	/**
	 * fieldval is the field value returned with the search; it starts as the first field_table
	 * row's FIELDVALUES and is replaced by a FIELDID once the field spinner reports a selection.
	 */
	String fieldval,call_defs,wildlist_defs,field_defa,f_JobType,pageno;
	/**
	 * Static, so it keeps a value from an earlier instance when the stored URL_LINK preference is
	 * empty.
	 */
	static String URL;
	String guid,gps_option;
	/**
	 * Request code matched in onRequestPermissionsResult to recognise the location permission
	 * answer.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	LocationManager mLocationManager;
	
	
/*=================================PASSING TO THE LIST ACTIVITY=================================================*/
	    
	    static final String KEY_FROM_DATE_SITECALL = "fromDateSiteCall";
		static final String KEY_TO_DATE_SITECALL = "toDateSiteCall";
		static final String KEY_CALL_TYPE_SITECALL = "callTypeSiteCall";
		static final String KEY_FIELD_SITECALL = "fieldSiteCall";
		static final String KEY_WILD_CARD_SITECALL = "wildCardSiteCall";
		static final String KEY_FIELD_TEXT_SITECALL = "fieldTextSiteCall";
	    
	
    
	/** The call types listed; PendingPMFilteration lists the PM ones. */
	Cursor callTypes() {
		// The call-type loop in onCreate reads the SUBVALS and DEFS columns by name, so any
		// replacement query must return both.
		return readdata.rawQuery("Select SUBVALS,DEFS from sync_table where KEYS='SubCallType'" , null);
	}

	/** The name a KEY_*_SITECALL value goes back under; PendingPMFilteration renames them. */
	String resultKey(String siteCallKey) {
		// Identity mapping: each extra goes back under the KEY_*_SITECALL string itself.
		return siteCallKey;
	}

	/* ==============================================Date Setter==============================================*/
	
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			
			updateDate();
		}
	};
	
	
	/*=========================Contructs Date in Text Box =======================================================*/
	
	
	private void updateDate() {
		// Builds M-D-YYYY without zero padding, e.g. monthOfYear 0 and dayOfMonth 9 give "1-9-"
		// followed by the year; the MM-dd-yyyy parser used on search accepts this unpadded form.
		if(checkdatevalue==1)
		{
		fromDate.setText(new StringBuilder().append(month + 1).append('-')
				.append(day).append('-').append(year));
		}
		else if(checkdatevalue==2)
		{
			toDate.setText(new StringBuilder().append(month + 1).append('-').append(day).append('-').append(year));	
		}
		
	}
	
	
	/*============================On Create============================================================================*/
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_jobs_filtrations);
		FinishAllActivity.finishActivity.add(this);
		// Runtime location permission is requested only on API 23 and above; older versions grant
		// it at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

				
				cd = new ConnectionDetector(getApplicationContext());
				dbHeplper = new DatabaseHelper(getApplicationContext(), "Siemens", null,
						DatabaseHelper.DATABASE_VERSION);
				// This handle is used for every query in onCreate and is closed only in onDestroy.
				readdata= dbHeplper.getReadableDatabase();
				
				SharedPreferences ref=PreferenceManager.getDefaultSharedPreferences(PendingJobsFilteration.this);
/*============================================URL Check Block============================================================*/
				
				String link;
				link =ref.getString("URL_LINK", "");
				if(!link.equalsIgnoreCase("")) {
					URL	= link;

				}
/*============================================GUID Check Block============================================================*/
				

				String storedGuid= ref.getString("GUID", "");
				if(!storedGuid.equalsIgnoreCase("")) {
					guid=	storedGuid;
				}


				// Must be read before the GPS check below, because showGPSDisabledAlertToUser
				// calls equals on it; an unset preference gives "", which never opens GPSDialog.
				gps_option=ref.getString("GPS", "");

				// JobType is not used for filtering here; it is copied unchanged into the result
				// Intent.
				f_JobType=getIntent().getStringExtra("JobType");
				System.out.println("JobType"+f_JobType );
/*============================================Back Button Declaration============================================================*/

				Button btnNavigateBack;
				btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
				btnNavigateBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// close this activity
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);

					}
				});


		fromDate = (EditText) findViewById(R.id.Siteedit_Search_From_Date);
		toDate = (EditText) findViewById(R.id.Siteedit_Search_To_Date);
		searchText = (EditText) findViewById(R.id.Siteedit_Search_Value);
		chooseCallType = (Spinner) findViewById(R.id.Sitespinner_Search_CallType);
		chooseField=(Spinner) findViewById(R.id.Sitespinner_Search_Field);
		chooseWildcard=(Spinner) findViewById(R.id.Sitespinner_Search_Wildcard);

		// pageno is read but the result always sends "1".
		pageno=getIntent().getStringExtra("pageno");
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


		if ( !mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			showGPSDisabledAlertToUser();
		}


		/*=============================================Field Types=====================================================================================================*/
				Cursor fieldC= readdata.rawQuery("Select * from field_table" , null);
				// On an empty table moveToFirst fails, isAfterLast is true and the loop body never
				// runs, so fieldval stays null and the spinner is empty.
				fieldC.moveToFirst();
				while( !fieldC.isAfterLast() ) {

					String fieldID = fieldC.getString(fieldC.getColumnIndex("FIELDID"));
					String fieldsubVals = fieldC.getString(fieldC.getColumnIndex("FIELDVALUES"));
					String fieldsdefs = fieldC.getString(fieldC.getColumnIndex("FIELDDEF"));
					fieldListID.add(fieldID);
					fieldListVAL.add(fieldsubVals);
					fieldListDEF.add(fieldsdefs);
					// Re-set on every pass, so after the loop fieldval always holds the first
					// row's FIELDVALUES, the default used if no selection event arrives.
					fieldval=fieldListVAL.get(0);
					fieldC.moveToNext();
				}
				fieldC.close();
				
				fieldID=fieldListID.toArray(new String[fieldListID.size()]);
				fieldVALS=fieldListVAL.toArray(new String[fieldListVAL.size()]);
				field_def=fieldListDEF.toArray(new String[fieldListDEF.size()]);
				// Picks the last row whose FIELDDEF is exactly "True", or 0 if none is; e.g. defs
				// False, True, True select index 2.
				int positions=0;
				for(int is=0;is<fieldID.length;is++){
					if(field_def[is].equals("True")){
						positions=is;	
					}
				}

				ArrayAdapter<String> spinnerfArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,fieldVALS);
				spinnerfArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				chooseField.setAdapter(spinnerfArrayAdapter);
				chooseField.setSelection(positions);

		/*=============================================Wild CArds=====================================================================================================*/
				Cursor wildC= readdata.rawQuery("Select SUBVALS,DEFS from sync_table where KEYS='WildCard'" , null);
				wildC.moveToFirst();
				while( !wildC.isAfterLast() ) {

					String subVals = wildC.getString(wildC.getColumnIndex("SUBVALS"));
					String defs = wildC.getString(wildC.getColumnIndex("DEFS"));
					wildList_def.add(defs);
					wildList.add(subVals);
					wildC.moveToNext();
				}
				wildC.close();
				wild_def = wildList_def.toArray(new String[wildList_def.size()]);

				// Only logs the wildcard default flags; the wildcard spinner gets no preselection,
				// so its first row is shown.
				for(int i=0;i<wild_def.length;i++)
				{
					System.out.println( "String Array DEF == " + wild_def[i]);
				}

				wild = wildList.toArray(new String[wildList.size()]);

				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,wild);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				chooseWildcard.setAdapter(spinnerArrayAdapter);

		/*=============================================Call Types=====================================================================================================*/
		Cursor callC= callTypes();
		callC.moveToFirst();
		while( !callC.isAfterLast() ) {

			String subVals = callC.getString(callC.getColumnIndex("SUBVALS"));
			String defs = callC.getString(callC.getColumnIndex("DEFS"));
			callTypeListdef.add(defs);
			callTypeList.add(subVals);
			callC.moveToNext();
		}
		callC.close();

		// Same rule as the field spinner: the last call type whose DEFS is "True" is preselected,
		// else the first.
		int position=0;
		call_def= callTypeListdef.toArray(new String[callTypeListdef.size()]);
		for(int ic =0; ic < call_def.length; ic++){
			if(call_def[ic].equals("True")){
				position=ic;
			}
		}
		String [] callType = callTypeList.toArray(new String[callTypeList.size()]);

		ArrayAdapter<String> spinnersArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,callType);
		spinnersArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		chooseCallType.setAdapter(spinnersArrayAdapter);
		chooseCallType.setSelection(position);


		chooseField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The adapter was built from fieldVALS in cursor order, so the spinner position
				// indexes the matching FIELDID; the id, not the displayed text, is what gets
				// returned.
				fieldval = fieldID[arg2];

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});






		/* ====================================for getting from date===================================================*/
		
		fromDate.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Focus and click are both handled: the first tap moves focus and fires this
				// listener, while later taps on an already focused box fire only the click
				// listener.
				if(arg1==true){
					
					checkdatevalue =1;
					showDialog(DATE_DIALOG_ID);
				}
				
			}
		});
		
		
		fromDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	
				checkdatevalue =1;
		    	showDialog(DATE_DIALOG_ID);	
				
			}
		});
		
		
		
		/* =====================================for getting to date====================================================*/
		
		
		toDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
		    	
				checkdatevalue =2;
				showDialog(DATE_DIALOG_ID);
				}
				
			}
		});
		
		
		toDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	
				
				checkdatevalue =2;
		    	showDialog(DATE_DIALOG_ID);	
				
			}
		});
		
	
	
		
		// showDialog creates the DatePickerDialog once in onCreateDialog and reuses it, so these
		// values only set the date shown on the first opening; both boxes share that one dialog.
		final Calendar cal = Calendar.getInstance();
		year  = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day   = cal.get(Calendar.DAY_OF_MONTH);
		
		
		
		/*================================================Search=========================================================*/
		
		searchButton = (Button) findViewById(R.id.Sitebutton_Search_ATM);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {


				// A disabled GPS provider only prompts the user; it does not stop the search
				// below.
				if ( !mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
					showGPSDisabledAlertToUser();
				}
				// The date order is checked only when both boxes hold text; if either is empty the
				// filter is returned as entered.
				if(!fromDate.getText().toString().trim().equals(""))
				{

					if(!toDate.getText().toString().trim().equals(""))
					{
					// The same pattern that matches updateDate's output; on text that fails to
					// parse the exception is logged, filterOption is not reached and the screen
					// stays open.
					SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
					Date dateFrom;
					Date dateTo;
					try {
						dateFrom = df.parse(fromDate.getText().toString());
						dateTo = df.parse(toDate.getText().toString());
						// after is strict, so equal from and to dates pass; e.g. the same day in
						// both boxes goes on to filterOption.
						if(dateFrom.after(dateTo))
						{
							AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobsFilteration.this);
							altDialog.setMessage("Date From cannot be greater than Date To");
							altDialog.setCancelable(false);
							altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							altDialog.show();
						}
						else
						{
							filterOption();	
						}
					
					} catch (ParseException e) {
						e.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					}
					else
					{
						filterOption();
					}
				}
				else
				{
					filterOption();
				}
				
				
			}




			private void filterOption() {
				// The filter is only returned when a connection is detected; otherwise a dialog is
				// shown and the activity stays open.
				isInternetPresent = cd.isConnectingToInternet();

				if(isInternetPresent){

					String callType;
					// The "-ALL-" entry is sent as an empty call type.
					if(chooseCallType.getSelectedItem().toString().trim().equals("-ALL-")){
						callType="";
						
					}else{
						callType=chooseCallType.getSelectedItem().toString().trim();
					}

					String wildCardval = chooseWildcard.getSelectedItem().toString().trim();
					String fieldText = searchText.getText().toString().trim();

					Intent passPendingCalls = new Intent();
					// These two extras have fixed names and values, unaffected by resultKey.
					passPendingCalls.putExtra("fromSiteCallSearch", "fromSiteCallSearch");
					passPendingCalls.putExtra("Getpage", "Site");
					passPendingCalls.putExtra(resultKey(KEY_FROM_DATE_SITECALL), fromDate.getText().toString());
					passPendingCalls.putExtra(resultKey(KEY_TO_DATE_SITECALL), toDate.getText().toString());
					passPendingCalls.putExtra(resultKey(KEY_CALL_TYPE_SITECALL), callType);
					passPendingCalls.putExtra(resultKey(KEY_FIELD_SITECALL), fieldval );
					passPendingCalls.putExtra(resultKey(KEY_WILD_CARD_SITECALL), wildCardval);
					passPendingCalls.putExtra(resultKey(KEY_FIELD_TEXT_SITECALL), fieldText);
					// Always "1", regardless of the pageno this activity received.
					passPendingCalls.putExtra("pageno", "1");
					passPendingCalls.putExtra("JobType",f_JobType);

					passPendingCalls.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The result must be set before finish so the caller receives it in
					// onActivityResult with RESULT_OK.
					setResult(android.app.Activity.RESULT_OK, passPendingCalls);
					finish();


				}else{

					AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobsFilteration.this);
					altDialog.setMessage("Please Check Your Network Connection");
					altDialog.setCancelable(false);
					altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					altDialog.show();

				}

			}
		});
		
	
	}


/*==============================================Back Button control======================================================*/
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();

		// Uses the same slide animation as the on-screen back button.
		overridePendingTransition(R.anim.slide_in_left, 
				R.anim.slide_out_right);
	}
	
/*=====================================Call Date DiaLog============================================================*/
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DATE_DIALOG_ID returns null.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, dateListener, year, month, day);
			break;
		}

		return dialog;
	}
	
	
	/*======================================Closes the database============================================*/

	protected void onDestroy() {
		super.onDestroy();
		// Releases the database opened in onCreate; no query runs after this point.
		readdata.close();
	}
	
/*====================onResume===============================================================*/

	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the return from GPSDialog, so the prompt reappears
		// while the provider stays disabled.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}
	
/*================================GPS control Code======================================================*/
	

    private void showGPSDisabledAlertToUser(){
        // GPSDialog is opened only when the stored preference is exactly "Yes"; NEW_TASK is added
        // to the launch flags.
        if(gps_option.equals("Yes"))
        {
        	Intent in= new Intent(this,GPSDialog.class);
        	  in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	  startActivity(in);
        
        }
    }
    private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		// addPermission returns false only when the permission is missing and no rationale should
		// be shown; in both missing cases it is already in permissionsList.
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			// Requests every missing permission collected above; when location is already granted
			// no request is made.
			ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

			return;
		}

	}
	private boolean addPermission(List<String> permissionsList, String permission) {
		// checkSelfPermission and shouldShowRequestPermissionRationale are API 23 methods, reached
		// only through the version check in onCreate.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(PendingJobsFilteration.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			{
				// Starting from granted means a result without the location entry, such as an
				// empty array from a cancelled request, leaves the activity open.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for ACCESS_FINE_LOCATION
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// A denied location permission closes this filter screen without returning a
					// result.
					Toast.makeText(PendingJobsFilteration.this, "Some Permission is Denied", Toast.LENGTH_SHORT) .show();
					finish();
								
				}}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	}
