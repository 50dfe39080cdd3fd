package com.obnedor.icrmmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.PendingDBAapter;
import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FinishAllActivity;
import com.obnedor.icrmmanager.helper.GPSDialog;
import com.obnedor.icrmmanager.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own click listener for the five tiles wired in onCreate; its fields are
 * shared between the UI thread and the doInBackground methods of the three AsyncTask inner
 * classes.
 */
public class HomeMenu extends Activity implements View.OnClickListener {

	/**
	 * Static, so it keeps its value across instances in the same process; onCreate overwrites it
	 * only when URL_LINK is non-empty, while the logout tile overwrites it unconditionally. Every
	 * SOAP call here and the UpdateEngineerLocation service receive it.
	 */
	private static String URL;
	LinearLayout clickableLayoutPM;
	LinearLayout clickableLayoutReports;
	LinearLayout clickableLayoutPendingJobs;
	LinearLayout clickableLayoutLogout;
	LinearLayout clickableLayoutCreateCalls;

	/**
	 * Created in onCreate and again in the logout tile handler; only isConnectingToInternet is
	 * called on it, and isInternetPresent caches the last answer.
	 */
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	SharedPreferences preferences;

	/**
	 * pageno comes from the launching intent's "pageno" extra, may be null, and is passed on
	 * unchanged to CreateCalls, PendingPM and PendingJobs; both checkpage strings are set in
	 * onCreate and used as extra keys in onClick.
	 */
	String pageno, checkpagePendingCalls, checkpageSiteCall;
	/**
	 * guid and flag are trimmed copies of the GUID and Flag preferences and stay null when those
	 * are empty; results holds the raw FnListValuesSync reply and is written on the background
	 * thread; gps is compared against "Yes".
	 */
	String guid, results, flag, gps;
	/**
	 * pDB is opened in onCreate and closed in onDestroy and receives the pending rows; sqliteDB
	 * runs the DELETE statements and the field_table queries; syncDBAdapter receives the master
	 * lists from the sync reply.
	 */
	PendingDBAapter pDB;
	SQLiteDatabase sqliteDB;
	SyncDBAdapter syncDBAdapter;
	DatabaseHelper dbHelper;

	// Web service actions and methods
	private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
	private static String METHOD_NAME_PENDING = "GetPendingCall";

	private static String SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync";
	private static String METHOD_NAME_SYNC = "FnListValuesSync";

	private static String SOAP_QUESTIONS = "Synergy.ICRM/PMCompleted_IssuesAvailable";
	private static String METHOD_QUESTIONS = "PMCompleted_IssuesAvailable";

	private static String SOAP_SETFLAG = "Synergy.ICRM/SetFlag";
	private static String METHOD_FLAG = "SetFlag";

	private static String SOAP_ACTION_LOGOUT = "Synergy.ICRM/Logout";
	private static String METHOD_NAME_LOGOUT = "Logout";

	private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
	private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
	String Questionresults;

	// Category Question and its Options
	private static final String TAG_COMPONENTS = "Component";
	private static final String TAG_QUESTION = "Question";
	private static final String TAG_QUESTION_CODE = "QuestionCode";
	private static final String TAG_QUESTION_TYPE = "QuestionType";
	private static final String TAG_MANDATORY_VALUES = "Mandatory";
	private static final String TAG_ANSWER_TYPE = "AnswerType";
	private static final String TAG_SRNO = "SrNo";
	private static final String TAG_DEFAULT_VALUE = "DefaultValue";
	/**
	 * Key whose presence in the SetFlag reply makes updateFlag store Flag "False"; its value is
	 * not read.
	 */
	private static final String TAG_RESULT = "Result";
	/**
	 * Checked in onCreate and again in onResume, so the GPS prompt is reconsidered each time the
	 * screen comes back to the front.
	 */
	LocationManager locationManager;

	/**
	 * Echoed back by the system to onRequestPermissionsResult, which handles only this code and
	 * passes any other to super.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_menu);
		// The helper and both adapters must be opened here, before LoadingProcess runs, because
		// doInBackground writes through pDB and sqliteDB and onPostExecute writes through
		// syncDBAdapter.
		dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null, DatabaseHelper.DATABASE_VERSION);
		pDB = new PendingDBAapter(this);
		pDB.open();

		sqliteDB = dbHelper.getReadableDatabase();

		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();

		// Runtime permission requests exist only from API 23; addPermission calls
		// checkSelfPermission and shouldShowRequestPermissionRationale, which are API 23 methods,
		// so the whole step is gated here.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

		cd = new ConnectionDetector(getApplicationContext());

		preferences = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this);
		// An empty default means a missing key leaves URL at its previous value, which may be null
		// on the first run in a process.
		String link = preferences.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase("")) {
			URL = link;
		}

		// An empty or missing GUID leaves guid null, and that null is what goes into
		// searchValues[0] and into the location service extra below.
		String storedGuid = preferences.getString("GUID", "");
		if (!storedGuid.equalsIgnoreCase("")) {
			guid = storedGuid.trim();
		}
		// Read once here; LoadingProcess compares it with "True". updateFlag later writes "False"
		// to the preference but does not change this field.
		String storedFlag = preferences.getString("Flag", "");
		if (!storedFlag.equalsIgnoreCase("")) {
			flag = storedFlag.trim();
		}

		String storedGps = preferences.getString("GPS", "");
		if (!storedGps.equalsIgnoreCase("")) {
			gps = storedGps.trim();
		}
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// When the GPS provider is off, the prompt depends on the stored GPS preference; see
		// showGPSDisabledAlertToUser.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			showGPSDisabledAlertToUser();
		}

		clickableLayoutPM = (LinearLayout) findViewById(R.id.clickableLayoutPM);
		clickableLayoutReports = (LinearLayout) findViewById(R.id.clickableLayoutReports);
		clickableLayoutPendingJobs = (LinearLayout) findViewById(R.id.clickableLayoutPendingJobs);
		clickableLayoutLogout = (LinearLayout) findViewById(R.id.clickableLayoutLogout);
		clickableLayoutCreateCalls = (LinearLayout) findViewById(R.id.clickCalls);
		
		clickableLayoutPM.setOnClickListener(this);
		clickableLayoutReports.setOnClickListener(this);
		clickableLayoutPendingJobs.setOnClickListener(this);
		clickableLayoutLogout.setOnClickListener(this);
		clickableLayoutCreateCalls.setOnClickListener(this);

		// Both values are used as extra keys by the PM and pending-jobs tiles in onClick.
		checkpagePendingCalls = "";
		checkpageSiteCall = "";

		Intent incomingIntent = getIntent();
		pageno = incomingIntent.getStringExtra("pageno");
		
		// Without a connection nothing is fetched and the local pending and sync tables keep their
		// previous contents.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {

			// The nine values map by position to the SOAP properties in doInBackground: index 0 is
			// the session guid, 1 to 6 are empty date and search filters, 7 is page "1", and 8 is
			// job type "MyJobs", which also decides the JobList preference.
			String[] searchValues = { guid, "", "", "", "", "", "", "1", "MyJobs" };

			new LoadingProcess().execute(searchValues);
		}

		// Started whether or not a connection is present; the broadcast receiver starts it again
		// on each connectivity change.
		Intent serviceIntent = new Intent(this, AttachmentSendingService.class);
		startService(serviceIntent);

		// The receiver is registered here and unregistered in onDestroy, so it is active only
		// while this activity instance exists.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadReceiver, intentFilter);

		// The service receives URL and guid as they stand after the preference reads above, so
		// either may be null.
		Intent in = new Intent(HomeMenu.this, UpdateEngineerLocation.class);
		in.putExtra("URLService", URL);
		in.putExtra("service_guid", guid);
		startService(in);
	}

	/**
	 * Opens GPSDialog only when the stored GPS preference is exactly "Yes" (case-sensitive);
	 * NEW_TASK is added to the intent before the dialog activity is started.
	 */
	private void showGPSDisabledAlertToUser(){
		if(gps.equals("Yes"))
		{
			Intent in = new Intent(HomeMenu.this, GPSDialog.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
	}


	/**
	 * Collects the permissions not yet granted and requests them all in one call; when fine
	 * location is already granted the list is empty and no request is made. The answer arrives in
	 * onRequestPermissionsResult under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<>();

		final List<String> permissionsList = new ArrayList<>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {

				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			ActivityCompat.requestPermissions(HomeMenu.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Adds the permission to the list whenever it is not granted. It returns false only when the
	 * permission is not granted and no rationale should be shown, which makes the caller add the
	 * label "GPS"; it returns true when the permission is granted or a rationale is due.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);

			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(HomeMenu.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The map is pre-filled with GRANTED, so a result that omits fine location counts as
			// granted. For example, if the user denies, grantResults[0] is DENIED, the entry is
			// overwritten and the screen closes; if the arrays are empty, the default GRANTED
			// stands and nothing happens.
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				Map<String, Integer> perms = new HashMap<>();

				// Initialize the map with the location permission
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check the location permission
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(HomeMenu.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					// A denied location permission closes the home screen instead of leaving it
					// running without location access.
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Initialised with the instance, so it already exists when onCreate registers it. Each
	 * broadcast starts both SyncService and AttachmentSendingService, whether the connection was
	 * gained or lost.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Update Receiver", "Broadcast Receiver Started");

			Intent serviceIntent = new Intent(context, SyncService.class);
			context.startService(serviceIntent);

			serviceIntent = new Intent(context, AttachmentSendingService.class);
			context.startService(serviceIntent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered and closes the two adapters that
		// onCreate opened; sqliteDB is closed at the end of LoadingProcess.onPostExecute instead.
		unregisterReceiver(broadReceiver);
		pDB.close();
		syncDBAdapter.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate GPS check so that returning from another screen with GPS still off
		// prompts again when the GPS preference is "Yes".
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			showGPSDisabledAlertToUser();
		}
	}

	// Sync DB Values
	class LoadingProcess extends AsyncTask<String, String, String> {
		/**
		 * The page number and job type are copied from params in doInBackground so later steps can
		 * reuse them; the dialog created in onPreExecute is dismissed in the onPostExecute
		 * branches.
		 */
		String PM_JobType;
		ProgressDialog globalProgressDialog;
		String pmPageNo,sitePageNo,job_type;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it on one of its branches.
			try {
				globalProgressDialog = new ProgressDialog(HomeMenu.this);
				globalProgressDialog.setMessage("Please wait...");
				globalProgressDialog.setCancelable(false);
				globalProgressDialog.setIndeterminate(true);
				globalProgressDialog.show();
				globalProgressDialog.setMax(100);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				globalProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				globalProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// st holds the PM pending reply and is what onPostExecute branches on; it stays null
			// if the first call throws.
			String st = null;
			try {

				Connection con = new Connection();

				// POST Pending Calls
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_PENDING);
				request.addProperty("guid", params[0]);
				request.addProperty("CallDtFrom", params[1]);
				request.addProperty("CallDtTo", params[2]);
				request.addProperty("callType", params[3]);
				request.addProperty("Field", params[4]);
				request.addProperty("WildCard", params[5]);
				request.addProperty("FieldText", params[6]);
				request.addProperty("PageNo", params[7]);
				request.addProperty("JobType", params[8]);

				pmPageNo = params[7];
				PM_JobType = params[8];

				Log.i("Home Menu", "PMJobType " + params[8]);
				// Blocking network call on the worker thread; its reply may be the plain string
				// "Timeout", which later fails JSON parsing.
				st = con.checkprogress(request, SOAP_ACTION_PENDING, URL);
				Log.i("Home Menu", "PM Calls " + st);

				// Site Pending Calls
				SoapObject request1 = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SITE_PENDING);
				request1.addProperty("guid", params[0]);
				request1.addProperty("CallDtFrom", params[1]);
				request1.addProperty("CallDtTo", params[2]);
				request1.addProperty("SubcallType", params[3]);
				request1.addProperty("Field", params[4]);
				request1.addProperty("WildCard", params[5]);
				request1.addProperty("FieldText", params[6]);
				request1.addProperty("PageNo", params[7]);
				request1.addProperty("JobType", params[8]);

				sitePageNo = params[7];
				job_type = params[8];

				Log.i("Home Menu", "JobType " + params[8]);
				// Stored in the field so the parse below can read it; the site reply is fetched
				// before either reply is parsed.
				siteCallListResult = con.checkprogress(request1, SOAP_ACTION_SITE_PENDING, URL);
				Log.i("Home Menu", "Jobs List " + siteCallListResult);

				// If st is not valid JSON, the exception skips all parsing of both replies, so
				// neither pending table changes, but the finally block still fetches the sync
				// reply.
				JSONObject jobj = new JSONObject(st);
				// The lists are activity fields that survive between runs, so they are cleared
				// first to keep only this reply; entry i of every list describes the same ticket.
				if (jobj.has("MyPendingList")) {
					listTicketNumber.clear();
					listPMCustomerName.clear();
					listCallDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listCallType.clear();
					listProductDescription.clear();
					listContactPerson.clear();
					listContactNumber.clear();
					listLastPMDate.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					int i = 0;
					JSONArray pending = jobj.getJSONArray("MyPendingList");
					String gotResult = jobj.getString("Result");
					String gotTotalPage = jobj.getString("NoOfPages");
					for (i = 0; i < pending.length(); i++) {
						JSONObject c = pending.getJSONObject(i);

						String ticketNo = c.getString("TicketNo");
						listTicketNumber.add(ticketNo);

						String account = c.getString("Account");
						listPMCustomerName.add(account);

						String callDate = c.getString("CallDate");
						listCallDate.add(callDate);

						String lat = c.getString("Latitude");
						listLatitude.add(lat);

						String lon = c.getString("Longitude");
						listLongitude.add(lon);

						String call_type = c.getString("CallType");
						listCallType.add(call_type);

						listContactPerson.add(c.getString("ContactPerson"));
						listProductDescription.add(c.getString("ProductDescription"));
						listContactNumber.add(c.getString("ContactNo"));
						listLastPMDate.add(c.getString("LastPMDate"));
						listProductCategory.add(c.getString("ProductCategory"));
						listEngineerCode.add(c.getString("EngineerCode"));
						listEngineerName.add(c.getString("Engineer"));
					}

					// Rows are deleted only after the whole array was read into the lists; if any
					// item lacked a key, getString threw earlier and the old rows stay.
					sqliteDB.execSQL("DELETE FROM pending_calls");
					
					for (i = 0; i < listTicketNumber.size(); i++) {
						// gotResult and gotTotalPage describe the whole reply and are copied onto
						// every row, together with the requested page number pmPageNo.
						pDB.insertPMCalls(pmPageNo, guid, listTicketNumber.get(i), listPMCustomerName.get(i),
								listCallDate.get(i), listLatitude.get(i), listLongitude.get(i),
								gotResult, gotTotalPage, listCallType.get(i), listProductDescription.get(i),
								listContactPerson.get(i), listContactNumber.get(i), listLastPMDate.get(i),
								listProductCategory.get(i), listEngineerCode.get(i), listEngineerName.get(i));
					}
					
					// Only "MyJobs" or "AllJobs" write the JobList preference; any other job type
					// leaves it unchanged.
					if (job_type.equals("MyJobs")) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("JobList", "MyJobs");
						editor.commit();
					} else if (job_type.equals("AllJobs")) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("JobList", "MyJobs");
						editor.commit();
					}

				}else if (jobj.has("Exception")) 
				{
					// "No Records to Display" empties the table so old calls are not shown; any
					// other exception text leaves the stored rows in place.
					String exceptionText = jobj.getString("Exception");
					if (exceptionText.equals("No Records to Display")) {
						sqliteDB.execSQL("DELETE FROM pending_calls");
					}
				}

				// Parsed only if the PM reply parsed without an exception; the same
				// list-then-exception handling applies to the site table.
				JSONObject jobjPJ = new JSONObject(siteCallListResult);
				if (jobjPJ.has("MyPendingList")) {
					Log.i("Home Menu", "Pending List Block");
					ticketNumberList.clear();
					listJobsContactPerson.clear();
					listAccount.clear();
					callDateList.clear();
					latitudesList.clear();
					longitudeList.clear();
					listJobsProductDesc.clear();
					listJobsContactNumber.clear();
					listJobSubStatus.clear();
					listCurrentActivity.clear();
					listCallAccepted.clear();
					listLockActivity.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					int i = 0;
					JSONArray pending = jobjPJ.getJSONArray("MyPendingList");
					String gotResult = jobjPJ.getString("Result");
					String gotTotalPage = jobjPJ.getString("NoOfPages");
					Log.i("Pending Jobs", "MyPendingList length" + pending);
					// Each site item must carry all fifteen keys; a missing key throws before the
					// table is cleared.
					for (i = 0; i < pending.length(); i++) {
						JSONObject c = pending.getJSONObject(i);

						ticketNumberList.add(c.getString("TicketNo"));
						listJobsContactPerson.add(c.getString("ContactPerson"));
						listAccount.add(c.getString("Account"));
						callDateList.add(c.getString("CallDate"));
						latitudesList.add(c.getString("Latitude"));
						longitudeList.add(c.getString("Longitude"));
						listJobsProductDesc.add(c.getString("ProductDescription"));
						listJobsContactNumber.add(c.getString("ContactNo"));
						listJobSubStatus.add(c.getString("SubStatus"));
						listCurrentActivity.add(c.getString("CurrentActivity"));
						listLockActivity.add(c.getString("LockActivity"));
						listCallAccepted.add(c.getString("CallAccepted"));
						listJobsProductCate.add(c.getString("ProductCategory"));
						listEngineerCode.add(c.getString("EngineerCode"));
						listEngineerName.add(c.getString("Engineer"));

					}

					// Array snapshots of three lists, taken after the loop so they match the
					// ticket order of this reply.
					cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
					lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
					callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

					// The table holds only the latest fetched page: everything is removed, then
					// the rows of this reply are inserted.
					sqliteDB.execSQL("DELETE FROM pending_site_call_list");

					System.out.println("ticketNumberList.size " + ticketNumberList.size());
					// Reads the values again from the JSON array rather than from the lists; each
					// row also gets sitePageNo, guid and the reply-wide Result and NoOfPages.
					for (i = 0; i < pending.length(); i++) {

						JSONObject c = pending.getJSONObject(i);
						String ticketNumberListValue = c.getString("TicketNo");
						String listJobsContactPersonValue = c.getString("ContactPerson");
						String listAccountValue = c.getString("Account");
						String callDateListValue = c.getString("CallDate");
						String latitudesListValue = c.getString("Latitude");
						String longitudeListValue = c.getString("Longitude");
						String listJobsProductDescValue = c.getString("ProductDescription");
						String listJobsContactNumberValue = c.getString("ContactNo");
						String listJobSubStatusValue = c.getString("SubStatus");
						String listCurrentActivityVal = c.getString("CurrentActivity");
						String listLockActivityVal = c.getString("LockActivity");
						String listCallAcceptedValue = c.getString("CallAccepted");
						String listProductCategoryValue = c.getString("ProductCategory");
						String listEngineerCodeValue = c.getString("EngineerCode");
						String listEngineerNameValue = c.getString("Engineer");

						pDB.insertPendingJobs(sitePageNo, guid, ticketNumberListValue, listJobsContactPersonValue,
								listAccountValue, callDateListValue, latitudesListValue, longitudeListValue,
								gotResult, gotTotalPage, listJobsProductDescValue, listJobsContactNumberValue,
								listJobSubStatusValue, listCurrentActivityVal, listLockActivityVal,
								listCallAcceptedValue, listProductCategoryValue, listEngineerCodeValue,
								listEngineerNameValue);

					}
					
					if (job_type.equals("MyJobs")) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("JobList", "MyJobs");
						editor.commit();
					} else if (job_type.equals("AllJobs")) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("JobList", "MyJobs");
						editor.commit();
					} 

				}else if (jobjPJ.has("Exception")) 
				{
					// As for the PM table, only "No Records to Display" clears the site table.
					String exceptionText = jobjPJ.getString("Exception");
					if (exceptionText.equals("No Records to Display")) {
						sqliteDB.execSQL("DELETE FROM pending_site_call_list");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {

				// Runs even when both pending fetches failed, so the master lists are refreshed on
				// every start with a connection.
				try {
					Log.i("Home Menu", "Finally Data From Database");

					// The row count and flag choose one of three branches, but each sends the same
					// empty FnListValuesSync request and stores the reply in results; only the log
					// text differs.
					Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
					if (readFlag.getCount() > 0) {

						if (flag.equals("True")) {

							SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
							Connection con = new Connection();
							results = con.checkprogress(request, SOAP_ACTION_SYNC, URL);
							Log.i("Home Menu", "Initialvalues " + results);
						} else {
							SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
							Connection con = new Connection();
							results = con.checkprogress(request, SOAP_ACTION_SYNC, URL);
							Log.i("Home Menu", "Initialvalues " + results);
						}
					} else {
						SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
						Connection con = new Connection();
						results = con.checkprogress(request, SOAP_ACTION_SYNC, URL);
						Log.i("Home Menu", "Initialvalues 1 " + results);
					}

					readFlag.close();
				} catch (TimeoutException e) {
					Log.i("Home Menu", "TimeoutException ");
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Home Menu", "Exception ");
				}
			}
			Log.i("Home Menu", " Overall Result " + st);
			// Only the PM pending reply is returned; the site reply and the sync reply are reached
			// through fields.
			return st;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				Log.i("Home Menu", "Post Execution");
				// Branches on the PM pending reply: a list means the master lists are rebuilt;
				// "Invalid Session" forces a new login; "No Records to Display" rebuilds them
				// under the conditions below; any other reply just dismisses the dialog.
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("MyPendingList")) {
					// Whether field_table has rows, together with flag, selects the branch; with a
					// list reply, every branch ends up parsing results the same way.
					Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
					if (readFlag.getCount() > 0) {

						Log.i("Home Menu", "DB count");
						// The "True" branch and the other branch run the same parsing and inserts;
						// only their log lines differ.
						if (flag.equals("True")) {
							Log.i("Home Menu", "Flag 1");
							try {
								// All seven getJSONArray calls run before any table is touched, so
								// a reply missing any one key throws JSONException and leaves the
								// stored master lists as they were.
								JSONObject syncObject = new JSONObject(results);
								JSONArray syncArray = syncObject.getJSONArray("SubMaster");
								JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");
								JSONArray subStatus = syncObject.getJSONArray("SubStatus");
								JSONArray CallReject_Status = syncObject.getJSONArray("CallRejected Status");
								JSONArray responseCategory = syncObject.getJSONArray("ResponseCategory");
								JSONArray MaterialTypeMaster = syncObject.getJSONArray("MaterialTypeMaster");
								JSONArray ClosureSubStatus = syncObject.getJSONArray("ClosureSubStatus");

								if (syncObject.has("SubMaster")) {
									// Old sync rows and questions are deleted before the inserts;
									// if a later item lacks a key, the tables are left partly
									// filled.
									syncDBAdapter.deleteSyncTable();

									syncDBAdapter.deleteAllQuestions();

									for (int i = 0; i < syncArray.length(); i++) {
										JSONObject readSync = syncArray.getJSONObject(i);
										// JSON keys are case-sensitive: SubMaster items use
										// "Subval", while SubStatus, CallRejected Status and
										// ClosureSubStatus items use "SubVal".
										syncDBAdapter.insertRecords(readSync.getString("Key"),
												readSync.getString("Subval"), readSync.getString("Def"));
									}

									for (int i = 0; i < fieldMaster.length(); i++) {
										JSONObject readField = fieldMaster.getJSONObject(i);
										syncDBAdapter.insertFields(readField.getString("FieldID"),
												readField.getString("Value"), readField.getString("Def"));
									}

									for (int i = 0; i < subStatus.length(); i++) {
										JSONObject readSubStatus = subStatus.getJSONObject(i);
										syncDBAdapter.insertSubStatus(readSubStatus.getString("Key"),
												readSubStatus.getString("SubVal"));
										Log.i("HomeMenu", "SubStatus " + readSubStatus.getString("Key") + " - "
												+ readSubStatus.getString("SubVal"));
									}

									for (int i = 0; i < CallReject_Status.length(); i++) {
										JSONObject readCallStatus = CallReject_Status.getJSONObject(i);
										syncDBAdapter.insertCallRejectStatus(readCallStatus.getString("Key"),
												readCallStatus.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - "
												+ readCallStatus.getString("SubVal"));

									}

									for (int i = 0; i < responseCategory.length(); i++) {
										JSONObject readResponseCategory = responseCategory.getJSONObject(i);
										syncDBAdapter.insertResponseCategory(
												readResponseCategory.getString("RespCategory"),
												readResponseCategory.getString("ProductCategory"));

									}

									for (int i = 0; i < MaterialTypeMaster.length(); i++) {
										JSONObject read_MaterialTypeMaster = MaterialTypeMaster.getJSONObject(i);
										syncDBAdapter.insertMaterialMaster(
												read_MaterialTypeMaster.getString("MaterialType"),
												read_MaterialTypeMaster.getString("ProductCategory"));
									}

									for (int i = 0; i < ClosureSubStatus.length(); i++) {
										JSONObject read_ClosureSubStatus = ClosureSubStatus.getJSONObject(i);
										syncDBAdapter.insertClosureSubStatus(read_ClosureSubStatus.getString("Key"),
												read_ClosureSubStatus.getString("SubVal"));
									}
								}
								// The dialog is dismissed before updateFlag starts, because
								// updateFlag shows its own dialog.
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								// Reached only after every insert succeeded; it sends Flag "false"
								// to the server, and its onPostExecute stores Flag "False"
								// locally.
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								// The toast shows the PM pending reply text, not the sync reply
								// whose parsing failed.
								Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						} else {
							Log.i("Home Menu", "prem test");
							try {
								JSONObject syncObject = new JSONObject(results);
								JSONArray syncArray = syncObject.getJSONArray("SubMaster");
								JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");
								JSONArray subStatus = syncObject.getJSONArray("SubStatus");
								JSONArray CallReject_Status = syncObject.getJSONArray("CallRejected Status");
								JSONArray responseCategory = syncObject.getJSONArray("ResponseCategory");
								JSONArray MaterialTypeMaster = syncObject.getJSONArray("MaterialTypeMaster");
								JSONArray ClosureSubStatus = syncObject.getJSONArray("ClosureSubStatus");
								if (syncObject.has("SubMaster")) {
									syncDBAdapter.deleteSyncTable();

									syncDBAdapter.deleteAllQuestions();

									for (int i = 0; i < syncArray.length(); i++) {
										JSONObject readSync = syncArray.getJSONObject(i);
										syncDBAdapter.insertRecords(readSync.getString("Key"),
												readSync.getString("Subval"), readSync.getString("Def"));
									}

									for (int i = 0; i < fieldMaster.length(); i++) {
										JSONObject readField = fieldMaster.getJSONObject(i);
										syncDBAdapter.insertFields(readField.getString("FieldID"),
												readField.getString("Value"), readField.getString("Def"));
									}

									for (int i = 0; i < subStatus.length(); i++) {
										JSONObject readSubStatus = subStatus.getJSONObject(i);
										syncDBAdapter.insertSubStatus(readSubStatus.getString("Key"),
												readSubStatus.getString("SubVal"));
										Log.i("HomeMenu", "SubStatus " + readSubStatus.getString("Key") + " - "
												+ readSubStatus.getString("SubVal"));
									}

									for (int i = 0; i < CallReject_Status.length(); i++) {
										JSONObject readCallStatus = CallReject_Status.getJSONObject(i);
										syncDBAdapter.insertCallRejectStatus(readCallStatus.getString("Key"),
												readCallStatus.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - "
												+ readCallStatus.getString("SubVal"));

									}

									for (int i = 0; i < responseCategory.length(); i++) {
										JSONObject readResponseCategory = responseCategory.getJSONObject(i);
										syncDBAdapter.insertResponseCategory(
												readResponseCategory.getString("RespCategory"),
												readResponseCategory.getString("ProductCategory"));
									}

									for (int i = 0; i < MaterialTypeMaster.length(); i++) {
										JSONObject read_MaterialTypeMaster = MaterialTypeMaster.getJSONObject(i);
										syncDBAdapter.insertMaterialMaster(
												read_MaterialTypeMaster.getString("MaterialType"),
												read_MaterialTypeMaster.getString("ProductCategory"));
									}

									for (int i = 0; i < ClosureSubStatus.length(); i++) {
										JSONObject read_ClosureSubStatus = ClosureSubStatus.getJSONObject(i);
										syncDBAdapter.insertClosureSubStatus(read_ClosureSubStatus.getString("Key"),
												read_ClosureSubStatus.getString("SubVal"));
									}
								}
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						}

					} else {
						// field_table has no rows: the sync reply is parsed and stored the same
						// way, whatever flag holds.
						Log.i("Home Menu", "else DB Count");
						try {
							System.out.println("Result  =" + results);

							JSONObject syncObject = new JSONObject(results);
							JSONArray syncArray = syncObject.getJSONArray("SubMaster");
							JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");
							JSONArray subStatus = syncObject.getJSONArray("SubStatus");
							JSONArray CallReject_Status = syncObject.getJSONArray("CallRejected Status");
							JSONArray responseCategory = syncObject.getJSONArray("ResponseCategory");
							JSONArray MaterialTypeMaster = syncObject.getJSONArray("MaterialTypeMaster");
							JSONArray ClosureSubStatus = syncObject.getJSONArray("ClosureSubStatus");

							if (syncObject.has("SubMaster")) {
								syncDBAdapter.deleteSyncTable();

								syncDBAdapter.deleteAllQuestions();

								for (int i = 0; i < syncArray.length(); i++) {
									JSONObject readSync = syncArray.getJSONObject(i);
									syncDBAdapter.insertRecords(readSync.getString("Key"),
											readSync.getString("Subval"), readSync.getString("Def"));
								}

								for (int i = 0; i < fieldMaster.length(); i++) {
									JSONObject readField = fieldMaster.getJSONObject(i);
									syncDBAdapter.insertFields(readField.getString("FieldID"),
											readField.getString("Value"), readField.getString("Def"));
								}

								for (int i = 0; i < subStatus.length(); i++) {
									JSONObject readSubStatus = subStatus.getJSONObject(i);
									syncDBAdapter.insertSubStatus(readSubStatus.getString("Key"),
											readSubStatus.getString("SubVal"));
								}

								for (int i = 0; i < CallReject_Status.length(); i++) {
									JSONObject readCallStatus = CallReject_Status.getJSONObject(i);
									syncDBAdapter.insertCallRejectStatus(readCallStatus.getString("Key"),
											readCallStatus.getString("SubVal"));
									Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - "
											+ readCallStatus.getString("SubVal"));

								}

								for (int i = 0; i < responseCategory.length(); i++) {
									JSONObject readResponseCategory = responseCategory.getJSONObject(i);
									syncDBAdapter.insertResponseCategory(
											readResponseCategory.getString("RespCategory"),
											readResponseCategory.getString("ProductCategory"));
									Log.i("HomeMenu",
											"ResponseCategory " + readResponseCategory.getString("RespCategory")
													+ " -- " + readResponseCategory.getString("ProductCategory"));
								}

								for (int i = 0; i < MaterialTypeMaster.length(); i++) {
									JSONObject read_MaterialTypeMaster = MaterialTypeMaster.getJSONObject(i);
									syncDBAdapter.insertMaterialMaster(
											read_MaterialTypeMaster.getString("MaterialType"),
											read_MaterialTypeMaster.getString("ProductCategory"));
								}

								for (int i = 0; i < ClosureSubStatus.length(); i++) {
									JSONObject read_ClosureSubStatus = ClosureSubStatus.getJSONObject(i);
									syncDBAdapter.insertClosureSubStatus(read_ClosureSubStatus.getString("Key"),
											read_ClosureSubStatus.getString("SubVal"));
								}
							}
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
							new updateFlag().execute(guid, "false");
						} catch (JSONException e) {
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
						}

					}

					// LoadingProcess is started only from onCreate, so this is the last use of
					// sqliteDB in this activity instance.
					readFlag.close();
					sqliteDB.close();

					Log.i("Home Menu", "End of Result Post Execution");
				}else if (jobj.has("Exception")) 
				{
					String exceptionText = jobj.getString("Exception");
					// An expired session shows a dialog that cannot be cancelled; OK opens
					// LoginActivity with CLEAR_TOP and NEW_TASK, stops the three services,
					// finishes this screen and clears the GUID preference.
					if (exceptionText.equals("Invalid Session")) {
						if (globalProgressDialog.isShowing()) {
							globalProgressDialog.dismiss();
						}
						AlertDialog.Builder altDialog = new AlertDialog.Builder(HomeMenu.this);
						altDialog.setMessage(exceptionText);
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {

								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("finishingallact", "yes");
								startActivity(intent);
								stopService(new Intent(HomeMenu.this, SyncService.class));
								stopService(new Intent(HomeMenu.this, AttachmentSendingService.class));
								stopService(new Intent(HomeMenu.this, UpdateEngineerLocation.class));
								finish();
								// A local copy that shadows the field; both refer to the same
								// default preferences.
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("GUID", "");
								editor.commit();
							}
						});
						altDialog.show();

					} else if (exceptionText.equals("No Records to Display")) {
						// With rows in field_table the master lists are rebuilt only when flag is
						// "True"; with no rows they are rebuilt whatever flag holds.
						Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
						if (readFlag.getCount() > 0) {
							if (flag.equals("True")) {
								try {
									JSONObject syncObject = new JSONObject(results);
									JSONArray syncArray = syncObject.getJSONArray("SubMaster");
									JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");
									JSONArray subStatus = syncObject.getJSONArray("SubStatus");
									JSONArray CallReject_Status = syncObject.getJSONArray("CallRejected Status");
									JSONArray responseCategory = syncObject.getJSONArray("ResponseCategory");
									JSONArray MaterialTypeMaster = syncObject.getJSONArray("MaterialTypeMaster");
									JSONArray ClosureSubStatus = syncObject.getJSONArray("ClosureSubStatus");
									if (syncObject.has("SubMaster")) {
										syncDBAdapter.deleteSyncTable();

										syncDBAdapter.deleteAllQuestions();

										for (int i = 0; i < syncArray.length(); i++) {
											JSONObject readSync = syncArray.getJSONObject(i);
											syncDBAdapter.insertRecords(readSync.getString("Key"),
													readSync.getString("Subval"), readSync.getString("Def"));
										}

										for (int i = 0; i < fieldMaster.length(); i++) {
											JSONObject readField = fieldMaster.getJSONObject(i);
											syncDBAdapter.insertFields(readField.getString("FieldID"),
													readField.getString("Value"), readField.getString("Def"));
										}

										for (int i = 0; i < subStatus.length(); i++) {
											JSONObject readSubStatus = subStatus.getJSONObject(i);
											syncDBAdapter.insertSubStatus(readSubStatus.getString("Key"),
													readSubStatus.getString("SubVal"));
										}

										for (int i = 0; i < CallReject_Status.length(); i++) {
											JSONObject readCallStatus = CallReject_Status.getJSONObject(i);
											syncDBAdapter.insertCallRejectStatus(readCallStatus.getString("Key"),
													readCallStatus.getString("SubVal"));
											Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - "
													+ readCallStatus.getString("SubVal"));

										}

										for (int i = 0; i < responseCategory.length(); i++) {
											JSONObject readResponseCategory = responseCategory.getJSONObject(i);
											syncDBAdapter.insertResponseCategory(
													readResponseCategory.getString("RespCategory"),
													readResponseCategory.getString("ProductCategory"));
											Log.i("HomeMenu",
													"ResponseCategory " + readResponseCategory.getString("RespCategory")
															+ " -- " + readResponseCategory.getString("ProductCategory"));
										}

										for (int i = 0; i < MaterialTypeMaster.length(); i++) {
											JSONObject read_MaterialTypeMaster = MaterialTypeMaster.getJSONObject(i);
											syncDBAdapter.insertMaterialMaster(
													read_MaterialTypeMaster.getString("MaterialType"),
													read_MaterialTypeMaster.getString("ProductCategory"));
										}

										for (int i = 0; i < ClosureSubStatus.length(); i++) {
											JSONObject read_ClosureSubStatus = ClosureSubStatus.getJSONObject(i);
											syncDBAdapter.insertClosureSubStatus(read_ClosureSubStatus.getString("Key"),
													read_ClosureSubStatus.getString("SubVal"));
										}
									}
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
									new updateFlag().execute(guid, "false");
								} catch (JSONException e) {
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
								}
							} else {
								// Rows exist and flag is not "True": nothing is refreshed, and
								// only the dialog is dismissed.
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						} else {
							try {
								System.out.println("Result  =" + results);

								JSONObject syncObject = new JSONObject(results);
								JSONArray syncArray = syncObject.getJSONArray("SubMaster");
								JSONArray fieldMaster = syncObject.getJSONArray("FieldMaster");
								JSONArray subStatus = syncObject.getJSONArray("SubStatus");
								JSONArray CallReject_Status = syncObject.getJSONArray("CallRejected Status");
								JSONArray responseCategory = syncObject.getJSONArray("ResponseCategory");
								JSONArray MaterialTypeMaster = syncObject.getJSONArray("MaterialTypeMaster");
								JSONArray ClosureSubStatus = syncObject.getJSONArray("ClosureSubStatus");
								if (syncObject.has("SubMaster")) {
									syncDBAdapter.deleteSyncTable();

									syncDBAdapter.deleteAllQuestions();

									for (int i = 0; i < syncArray.length(); i++) {
										JSONObject readSync = syncArray.getJSONObject(i);
										syncDBAdapter.insertRecords(readSync.getString("Key"),
												readSync.getString("Subval"), readSync.getString("Def"));
									}

									for (int i = 0; i < fieldMaster.length(); i++) {
										JSONObject readField = fieldMaster.getJSONObject(i);
										syncDBAdapter.insertFields(readField.getString("FieldID"),
												readField.getString("Value"), readField.getString("Def"));
									}

									for (int i = 0; i < subStatus.length(); i++) {
										JSONObject readSubStatus = subStatus.getJSONObject(i);
										syncDBAdapter.insertSubStatus(readSubStatus.getString("Key"),
												readSubStatus.getString("SubVal"));
									}

									for (int i = 0; i < CallReject_Status.length(); i++) {
										JSONObject readCallStatus = CallReject_Status.getJSONObject(i);
										syncDBAdapter.insertCallRejectStatus(readCallStatus.getString("Key"),
												readCallStatus.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + readCallStatus.getString("Key") + " - "
												+ readCallStatus.getString("SubVal"));

									}

									for (int i = 0; i < responseCategory.length(); i++) {
										JSONObject readResponseCategory = responseCategory.getJSONObject(i);
										syncDBAdapter.insertResponseCategory(
												readResponseCategory.getString("RespCategory"),
												readResponseCategory.getString("ProductCategory"));
										Log.i("HomeMenu",
												"ResponseCategory " + readResponseCategory.getString("RespCategory")
														+ " -- " + readResponseCategory.getString("ProductCategory"));
									}

									for (int i = 0; i < MaterialTypeMaster.length(); i++) {
										JSONObject read_MaterialTypeMaster = MaterialTypeMaster.getJSONObject(i);
										syncDBAdapter.insertMaterialMaster(
												read_MaterialTypeMaster.getString("MaterialType"),
												read_MaterialTypeMaster.getString("ProductCategory"));
									}

									for (int i = 0; i < ClosureSubStatus.length(); i++) {
										JSONObject read_ClosureSubStatus = ClosureSubStatus.getJSONObject(i);
										syncDBAdapter.insertClosureSubStatus(read_ClosureSubStatus.getString("Key"),
												read_ClosureSubStatus.getString("SubVal"));
									}
								}
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
							// Dismisses again after the try block; the isShowing check makes the
							// repeat harmless.
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
						}

						// Closed on this branch as well, so both the list and the no-records paths
						// release sqliteDB.
						readFlag.close();
						sqliteDB.close();
					}
				}
				// A reply with neither a list nor one of the two handled exception texts still
				// has the dialog showing here.
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
				e.printStackTrace();
				// A reply of "Timeout" is not JSON and lands here; any other unparsable reply only
				// dismisses the dialog.
				if (result.equals("Timeout")) {
					Toast.makeText(HomeMenu.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				}
			} catch (NullPointerException e) {
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile opens its screen with a slide-in-from-right animation; the call, PM and
		// pending-jobs tiles forward pageno.
		case R.id.clickCalls:
			Intent createCallsIntent = new Intent(HomeMenu.this, CreateCalls.class);
			createCallsIntent.putExtra("pageno", pageno);
			startActivity(createCallsIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			break;
		case R.id.clickableLayoutPM:

			Intent in = new Intent(HomeMenu.this, PendingPM.class);
			in.putExtra(checkpagePendingCalls, "");
			in.putExtra("pageno", pageno);
			startActivity(in);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			break;
		case R.id.clickableLayoutReports:

			// The reports tile opens DynamicReportListActivity with Call "QC" and BtnId "Create
			// QC" instead of pageno.
			Intent startQC = new Intent(HomeMenu.this, DynamicReportListActivity.class);
			startQC.putExtra("Call", "QC");
			startQC.putExtra("BtnId", "Create QC");
			startActivity(startQC);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			break;
		case R.id.clickableLayoutPendingJobs:

			Intent pendingJobsIntent = new Intent(HomeMenu.this, PendingJobs.class);
			// The pending-jobs screen also receives a "sitesearch" extra, which the PM tile does
			// not send.
			pendingJobsIntent.putExtra("sitesearch", "sitesearch");
			pendingJobsIntent.putExtra(checkpageSiteCall, "");
			pendingJobsIntent.putExtra("pageno", pageno);
			startActivity(pendingJobsIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			break;
		case R.id.clickableLayoutLogout:

			// URL and guid are reread unconditionally, unlike in onCreate; for example, an empty
			// GUID preference makes guid "" and "" is the value sent to Logout.
			cd = new ConnectionDetector(getApplicationContext());
			preferences = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this);
			URL = preferences.getString("URL_LINK", "");
			guid = preferences.getString("GUID", "");
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeMenu.this);
			builder.setMessage("Do you want to exit?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {

							// Connectivity is checked when Yes is tapped, not when the dialog
							// opened; with no connection only a toast appears and the session
							// stays.
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								// Logout Process
								new LogoutProcess().execute(guid);

							} else {
								Toast.makeText(getApplicationContext(),
										"Sorry, we couldn't connect to server, please check your internet connection",
										Toast.LENGTH_LONG).show();
							}

						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							// No closes the dialog and leaves the session and services running.
							dialog.cancel();
						}
					});
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();

			break;
		default:
			break;
		}

	}

	class LogoutProcess extends AsyncTask<String, String, String> {
		/**
		 * Shows a dialog, sends Logout with the given guid and, on a reply with a GUID key, clears
		 * the session and ends the process.
		 */
		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				progressDialogs = new ProgressDialog(HomeMenu.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null if the call throws; onPostExecute then gets an NPE from result.equals,
			// which is caught and shown as "couldn't connect".
			String st = null;
			try {

				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_LOGOUT);
				request.addProperty("guid", params[0]);

				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_ACTION_LOGOUT, URL);
				System.out.println("pendinglist = " + st);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// A "Timeout" reply only dismisses the dialog and shows a toast, so the user stays
				// logged in.
				if (result.equals("Timeout")) {
					progressDialogs.dismiss();
					Toast.makeText(getApplicationContext(), "We couldn't connect to server", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jobj = new JSONObject(result);
					// Any reply that contains a GUID key counts as a successful logout.
					if(jobj.has("GUID"))
					{
						String str = jobj.getString("GUID");
						if (str != null) {
							// Clears eight session keys; URL_LINK and Flag are not in the list and
							// keep their values for the next login.
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(HomeMenu.this);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("GUID", "");
							editor.putString("Username", "");
							editor.putString("OffLineLimit", "");
							editor.putString("Type", "");
							editor.putString("GPS", "");
							editor.putString("EngineerCode", "");
							editor.putString("MaterialType_Option", "");
							editor.putString("HoursSpent_Option", "");
							editor.commit();
							// Stops the location service started in onCreate and the two services
							// the receiver starts.
							stopService(new Intent(HomeMenu.this, UpdateEngineerLocation.class));
							stopService(new Intent(HomeMenu.this, SyncService.class));
							stopService(new Intent(HomeMenu.this, AttachmentSendingService.class));
							
							// The extra is read from the intent that launched this screen; when it
							// equals "yes" in any case, every activity held in
							// FinishAllActivity.finishActivity is finished first.
							if (getIntent().getStringExtra("finishingallact") != null
									&& getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes")) {
								for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
									FinishAllActivity.finishActivity.elementAt(i).finish();
								}
							}

							finish();

							// Ends the whole process, including static fields such as URL; the
							// progress dialog is not dismissed on this path.
							android.os.Process.killProcess(android.os.Process.myPid());

						}
					}
					else
					{
						// A reply without a GUID key is shown raw in a long toast, and the session
						// is kept.
						progressDialogs.dismiss();
						Toast.makeText(getApplicationContext(), " time out = " + result, Toast.LENGTH_LONG).show();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialogs.dismiss();
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
			}
		}

	}

	class updateFlag extends AsyncTask<String, String, String> {
		/**
		 * Sends SetFlag with params[0] as guid and params[1] as Flag, then stores Flag "False"
		 * locally when the reply has a Result key.
		 */
		ProgressDialog progressDialogFlag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				progressDialogFlag = new ProgressDialog(HomeMenu.this);
				progressDialogFlag.setMessage("Please Wait...");
				progressDialogFlag.setCancelable(false);
				progressDialogFlag.setIndeterminate(true);
				progressDialogFlag.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {

			// A null or non-JSON reply fails the parse in onPostExecute, where the generic catch
			// still dismisses the dialog.
			String st = null;
			try {

				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_FLAG);
				request.addProperty("guid", params[0]);
				request.addProperty("Flag", params[1]);
				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_SETFLAG, URL);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				JSONObject jobj = new JSONObject(result);
				if (jobj.has(TAG_RESULT)) {

					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this);
					SharedPreferences.Editor editor = preferences.edit();
					// "False" is stored whatever value was sent and whatever Result holds; the
					// flag field in memory is not changed, so the print shows the value read in
					// onCreate.
					editor.putString("Flag", "False");
					editor.commit();
					System.out.println("updateFlag >>>>" + flag);
				}
				progressDialogFlag.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				progressDialogFlag.dismiss();
			}
		}
	}

	/**
	 * Parallel lists for the PM pending reply, index-aligned by ticket; filled on the background
	 * thread and cleared at the start of each parse, so they hold only the last reply.
	 */
	ArrayList<String> listTicketNumber = new ArrayList<String>();
	ArrayList<String> listPMCustomerName = new ArrayList<String>();
	ArrayList<String> listCallDate = new ArrayList<String>();
	ArrayList<String> listLatitude = new ArrayList<String>();
	ArrayList<String> listLongitude = new ArrayList<String>();
	ArrayList<String> listCallType = new ArrayList<String>();
	ArrayList<String> listContactPerson = new ArrayList<String>();
	ArrayList<String> listProductDescription = new ArrayList<String>();
	ArrayList<String> listContactNumber = new ArrayList<String>();
	ArrayList<String> listLastPMDate = new ArrayList<String>();
	ArrayList<String> listProductCategory = new ArrayList<String>();

	/**
	 * Parallel lists for the site pending reply, cleared and filled the same way; the engineer
	 * code and name lists are shared with the PM parse.
	 */
	ArrayList<String> ticketNumberList = new ArrayList<String>();
	ArrayList<String> listJobsContactPerson = new ArrayList<String>();
	ArrayList<String> listAccount = new ArrayList<String>();
	ArrayList<String> callDateList = new ArrayList<String>();
	ArrayList<String> latitudesList = new ArrayList<String>();
	ArrayList<String> longitudeList = new ArrayList<String>();
	ArrayList<String> listJobsProductDesc = new ArrayList<String>();
	ArrayList<String> listJobsContactNumber = new ArrayList<String>();
	ArrayList<String> listJobSubStatus = new ArrayList<String>();
	ArrayList<String> listJobsProductCate = new ArrayList<String>();
	ArrayList<String> listEngineerCode = new ArrayList<String>();
	ArrayList<String> listEngineerName = new ArrayList<String>();
	/**
	 * Array copies of the current activity, call accepted and lock activity lists, rebuilt after
	 * each site reply is parsed.
	 */
	String[] cAct, callAccepted, lockActivity;

	ArrayList<String> listCurrentActivity = new ArrayList<String>();
	ArrayList<String> listLockActivity = new ArrayList<String>();

	ArrayList<String> listCallAccepted = new ArrayList<String>();

	/**
	 * Raw site pending reply; null until the first LoadingProcess has received it.
	 */
	String siteCallListResult = null;

}
