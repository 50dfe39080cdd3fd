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
import android.database.sqlite.SQLiteException;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.PendingDBAapter;
import com.obnedor.icrmmanager.adapter.PendingJobsListAdapter;
import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FinishAllActivity;
import com.obnedor.icrmmanager.helper.GPSDialog;
import com.obnedor.icrmmanager.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Per-row data lives in parallel lists indexed by list position, so list position i, the adapter
 * row i and cAct[i] all describe the same job. Every refill clears all the lists and then appends
 * to each of them once per cursor row, which keeps their sizes and order aligned. onItemClick
 * depends on that alignment when it indexes them with the tapped position.
 */
public class PendingJobs extends Activity
{


	// Keys of the list adapter rows
	public static final String JOBS_DOCKET_NO = "ticketno";
	/**
	 * Keys of the HashMap built for each adapter row; PendingJobsListAdapter reads the row values
	 * back by these names. The row builders in this activity put CONTACT_PERSON, JOBS_DOCKET_NO,
	 * JOBS_CUSTOMER_NAME, JOBS_JOBDATE, PRODUCT_DESCRIPTION, CONTACT_NUMBER and CALL_ACCEPTED, and
	 * most of them also put ENGINEER_CODE and ENGINEER_NAME.
	 */
	public static final String CONTACT_PERSON = "contactPerson";
	public static final String JOBS_CUSTOMER_NAME = "customerName";
	public static final String JOBS_JOBDATE = "jobDate";
	public static final String PRODUCT_DESCRIPTION = "productDescription";
	public static final String CONTACT_NUMBER = "contactNumber";
	public static final String LOCK_ACTIVITY="mLockActivity";
	public static final String CALL_ACCEPTED="mCallAcceptedIcon";
	public static final String ENGINEER_CODE="mEngineerCode";
	public static final String ENGINEER_NAME="mEngineerName";


	// lists to store data in ListView
	ArrayList<String> listDocketNumber = new ArrayList<String>();
	/**
	 * Together with listDocketNumber above, one list per job column; element i of every list
	 * belongs to the same ticket. The map button passes latitudesList, longitudeList,
	 * listContactPerson and listDocketNumber straight to MapViewActivity, so their contents at tap
	 * time decide the markers shown.
	 */
	ArrayList<String> listContactPerson = new ArrayList<String>();
	ArrayList<String> listCustomerName = new ArrayList<String>();
	ArrayList<String> listJobDate =new ArrayList<String>();
	ArrayList<String> listProductDescription =new ArrayList<String>();
	ArrayList<String> listProductCategory =new ArrayList<String>();
	ArrayList<String> listContactNumber =new ArrayList<String>();
	ArrayList<String> latitudesList = new ArrayList<String>();
	ArrayList<String> longitudeList = new ArrayList<String>();
	ArrayList<String> listJobSubStatus =new ArrayList<String>();
	ArrayList<String> listEngineerCode =new ArrayList<String>();
	ArrayList<String> listEngineerName =new ArrayList<String>();
	ArrayList<String> listCurrentActivity =new ArrayList<String>();
	ArrayList<String> listLockActivity =new ArrayList<String>();
	ArrayList<String> listCallAccepted =new ArrayList<String>();


	/**
	 * Service endpoint taken from the URL_LINK preference in onCreate and onResume. An empty
	 * preference leaves the previous value in place. It is passed to Connection for every fetch
	 * and to the UpdateEngineerLocation service.
	 */
	private static String URL;
	/**
	 * Filled from Utilities.getNameSpace() in onCreate and used as the namespace of every
	 * SoapObject that SiteCallLoading builds.
	 */
	private static String NAMESPACE;
	/**
	 * SOAP action and method name used by SiteCallLoading to ask for one page of pending calls.
	 */
	private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
	private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
	private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
	private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";

	ConnectionDetector cd;
	/**
	 * Session identifier read from the GUID preference; it is element 0 of every request array.
	 * The Invalid Session path blanks the preference, and because onCreate and onResume only copy
	 * a non-empty value, the field keeps its last value until a new one is stored.
	 */
	String guid;
	/**
	 * Opened in onCreate; the shown code opens it but does not call anything else on it.
	 */
	SyncDBAdapter syncDBAdapter;	
	Button siteprevious, sitenext;
	SharedPreferences preferences;
	/**
	 * Readable handle opened once in onCreate. SiteCallLoading uses it to empty the cache table
	 * and read the new page back, and onDestroy closes it.
	 */
	SQLiteDatabase sqliteDB;
	DatabaseHelper dbHelper;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1, radioBtn2;
	TextView sitepageNo, no_display;
	TextView totalcallssite, siteviewTotalPage;
	ListView siteListview;
	Utilities utilities;
	String uname;

	/**
	 * csTime holds the adjusted clock text built in onCreate. gps_option must equal "Yes" for
	 * showGPSDisabledAlertToUser to open the GPS dialog, so any other value, including an empty
	 * preference, silences every GPS prompt on this screen.
	 */
	String csTime,gps_option;

	// Location Object
	LocationManager mLocationManager;
	String uniqueId;

	PendingJobsListAdapter adapter;
	/**
	 * strEngCode is the signed-in engineer's code from the EngineerCode preference. onItemClick
	 * compares it with the row's ENG_CODE to choose between the full job menu and the two-item
	 * view-only menu.
	 */
	String strEngCode,jobType;
	TextView tvPendingForUpdate;
	LinearLayout mLayoutPendingForUpdate;
	/**
	 * Latitude and longitude text fields of the activity.
	 */
	String latis,longis;

	/**
	 * Records whether the local sync receiver is registered, so onStart can unregister before
	 * registering again and never holds two registrations.
	 */
	private boolean bolBroacastRegistred;
	/**
	 * field and fieldText, like fromDate, toDate, subcallType and wildCard below, hold the active
	 * search filter. The next and previous buttons resend them, so paging stays inside the
	 * filtered result until refresh, a tab change or the changed flag clears them.
	 */
	String field,fieldText;
	/**
	 * Intent extra names for the search criteria. They are read both from the launching intent in
	 * onResume and from the PendingJobsFilteration result in onActivityResult.
	 */
	static final String KEY_FROM_DATE_SITECALL = "fromDateSiteCall";
	static final String KEY_TO_DATE_SITECALL = "toDateSiteCall";
	static final String KEY_CALL_TYPE_SITECALL = "callTypeSiteCall";
	static final String KEY_FIELD_SITECALL= "fieldSiteCall";
	static final String KEY_WILD_CARD_SITECALL = "wildCardSiteCall";
	static final String KEY_FIELD_TEXT_SITECALL = "fieldTextSiteCall";

	/**
	 * Registered in onCreate for boot and connectivity-change broadcasts and unregistered in
	 * onDestroy. Each broadcast starts SyncService, so a network change while this screen exists
	 * triggers a sync.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			context.startService(new Intent(context, SyncService.class));
		}
	};
	
	/**
	 * total_Pages and totalCalls cache the TOTAL_PAGES and TOTAL_CALLS columns of the last cursor
	 * row read. UpdateDBRecords shows them, so they keep older values when a read finds no rows.
	 * maintain_pagenumber mirrors the saved page that onCreate and the customer-name filter put on
	 * the page label.
	 */
	String networkStatus,fromDate,toDate,subcallType,page_number,wildCard,chkJobType,total_Pages,totalCalls,maintain_pagenumber,traceUsing;
	/**
	 * Parsed from the OffLineLimit preference only when it is non-empty; a non-numeric value would
	 * make Integer.parseInt throw out of onCreate.
	 */
	int offlineLimit;
	private final String TAG = "SiteCallClose";
	/**
	 * Toggle for the filter row's visibility. onCreate sets it to true, so the first tap of the
	 * filter button shows the row and flips it to false, and the next tap hides the row again.
	 */
	Boolean filter = false;
	EditText etFilterRecords;
	Button btnFilterRecords;
	LinearLayout llFilterRecods;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult only evaluates results
	 * that carry this code.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Array snapshots of the current-activity, call-accepted, product-category and lock-activity
	 * lists. They are rebuilt after each refill so onItemClick can index cAct, lockActivity and
	 * callAccepted with the tapped position.
	 */
	String[] cAct,callAccepted, arrProdCategory, lockActivity;
	PendingDBAapter pDB;
	/**
	 * Millisecond offset from the DATE preference, added to the adjusted GMT time in onCreate.
	 */
	long gotDateMills;
	/**
	 * Request code for the PendingJobsFilteration screen; onActivityResult only applies the
	 * returned criteria when the code is 111 and the result is RESULT_OK.
	 */
	private static final int STATIC_INTEGER_VALUE = 111;

	/**
	 * Binds views, restores settings from preferences, shows the cached page without touching the
	 * network, attaches every listener and finally starts the sync and location services. The sync
	 * receiver is created here but only registered in onStart, which runs after this method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_jobs_listview);

		FinishAllActivity.finishActivity.add(PendingJobs.this);

		// checkSelfPermission and shouldShowRequestPermissionRationale inside MultiplePermissions
		// exist from API 23, and older versions grant permissions at install, so the request only
		// runs on M and above.
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
		{
			MultiplePermissions();
		}
		
		//Initialize to check internet connection
		cd = new ConnectionDetector(getApplicationContext());
		utilities = new Utilities();
		NAMESPACE = utilities.getNameSpace();
		

		//Initialization for sqlite database
		dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null, DatabaseHelper.DATABASE_VERSION);
		pDB= new PendingDBAapter(PendingJobs.this);
		pDB.open();
		sqliteDB = dbHelper.getReadableDatabase();
		syncDBAdapter=new SyncDBAdapter(PendingJobs.this);
		syncDBAdapter.open();

		//Button to close the activity animate to next view

				Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
				// Closes the screen with the same slide-back animation as the system back key in
				// onBackPressed.
				btnNavigateBack.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {           
						Log.i("PendingJobs", "Button Click Event Triggered");
						finish();
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
				});

		mLayoutPendingForUpdate=(LinearLayout)findViewById(R.id.llPendingForUpdate);
		tvPendingForUpdate=(TextView)findViewById(R.id.tvNoOfPendingUpdate);
		etFilterRecords=(EditText)findViewById(R.id.tvFilterATMID);
		btnFilterRecords=(Button)findViewById(R.id.btnFilter);
		llFilterRecods=(LinearLayout)findViewById(R.id.llFilterATMID);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty preference is ignored, so URL keeps its previous static value rather than being
		// overwritten with "".
		String link=preferences.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase(""))
		{
			URL=link;
		}

		String storedGuid=preferences.getString("GUID", "");
		if (!storedGuid.equalsIgnoreCase(""))
		{
			guid = storedGuid.trim();
		}
		uname = preferences.getString("Username", "");

		gps_option=preferences.getString("GPS", "");
		strEngCode=preferences.getString("EngineerCode", "");
		System.out.println("EngineerCode"+strEngCode);

		// Converted only when present; with no preference offlineLimit stays 0.
		String limit=preferences.getString("OffLineLimit", "");
		if(!limit.equalsIgnoreCase(""))
		{
			offlineLimit = Integer.parseInt(limit);			
		}

		gotDateMills = preferences.getLong("DATE",0);	
		// The stored GMT value and the current GMT date go through Utilities.addMinutesToDate, and
		// the DATE offset in milliseconds is added to the result. The pattern then prints the
		// month name, day, four-digit year and 12-hour time with AM/PM, always in English whatever
		// the device locale.
		Date updated=new Date(Utilities.addMinutesToDate(preferences.getLong("GMT",0), Utilities.getGMTDate()).getTime()+gotDateMills);	
		SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a",Locale.ENGLISH);
		CharSequence gotdate1 = df.format(updated.getTime());
		Log.i("Pending Jobs", "Date Format" +gotdate1);
		csTime =gotdate1.toString();

		// getting GPS status
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		// Check if GPS enabled     
		if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{         
			showGPSDisabledAlertToUser();    
		}
		// Starts the toggle in the state where the next tap reveals the filter row.
		filter=true;

		siteprevious = (Button) findViewById(R.id.button_Previous);
		totalcallssite = (TextView) findViewById(R.id.records);
		siteviewTotalPage = (TextView) findViewById(R.id.textTotalPages);
		sitepageNo = (TextView) findViewById(R.id.text_Pno);
		sitenext = (Button) findViewById(R.id.button_Next);
		Button refr = (Button) findViewById(R.id.ref);
		//Initiate siteListview reference
		siteListview = (ListView) findViewById(R.id.calllistview);
		no_display=(TextView) findViewById(R.id.norecordss);

		radioGroup = (RadioGroup) findViewById(R.id.radioToggle);
		radioBtn1 = (RadioButton) findViewById(R.id.radioButton1);
		radioBtn2 = (RadioButton) findViewById(R.id.radioButton2);

		// onTouch runs for every motion event of a gesture and returns true, which consumes the
		// touch so the button never checks itself. It is checked here only when the device is
		// online and it is not already checked. The first event of a tap checks it, so later
		// events of the same gesture skip the fetch. Switching tabs resets to page 1 and clears
		// all search criteria before fetching My Jobs.
		radioBtn1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("SiteCallClose", "radioBtn1 is checked");
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)  
				{
					if (!radioBtn1.isChecked()) 
					{
						radioBtn1.setChecked(true);
						page_number = "1";
						sitepageNo.setText(page_number);
						fromDate="";toDate="";subcallType="";field="";wildCard="";fieldText="";
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent)  
						{
							String[] url_pre = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,page_number,"MyJobs" };
							new SiteCallLoading().execute(url_pre);
						} 
						else 
						{
							Toast.makeText(getApplicationContext(),"Please Check Your Network Connection", Toast.LENGTH_LONG).show();
						}
					}
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
				}
				return true;
			}


		});

		// Same as the My Jobs handler but requests AllJobs; tapping the tab that is already
		// checked does nothing.
		radioBtn2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("SiteCallClose", "radioBtn2 is checked");
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) // if Internet is there then update
				// from server
				{
					if (!radioBtn2.isChecked())  
					{
						radioBtn2.setChecked(true);
						page_number = "1";
						sitepageNo.setText(page_number);
						fromDate="";toDate="";subcallType="";field="";wildCard="";fieldText="";
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) // if Internet is there then update
						// from server
						{
							String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,page_number,"AllJobs" };
							new SiteCallLoading().execute(url_preAll);
						} 
						else 
						{
							Toast.makeText(getApplicationContext(),"Please Check Your Network Connection", Toast.LENGTH_LONG).show();
						}
					}
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
				}
				return true;
			}


		});
		
		//Filter Records
		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (filter == false) {
					llFilterRecods.setVisibility(View.GONE);
					filter = true;
				} else if (filter == true) {
					llFilterRecods.setVisibility(View.VISIBLE);
                    filter=false;
				}
			}
		});

		// Falls back to page "1" when no page has been saved yet; SiteCallLoading saves the page
		// after each successful fetch.
		maintain_pagenumber =preferences.getString("maintain_pagenumber","");
		if(maintain_pagenumber == null || maintain_pagenumber.equals(""))
		{
			maintain_pagenumber="1";
		}

		// Restores the tab chosen at the last successful fetch; any other stored value leaves both
		// buttons as the layout set them.
		chkJobType = preferences.getString("JobList", "");
		if(chkJobType.equals("MyJobs"))
		{
			radioBtn1.setChecked(true); 

		}
		else if(chkJobType.equals("AllJobs"))
		{

			radioBtn2.setChecked(true); 
		}

		Log.i("SiteCallClose", "Oncreate is called = " + chkJobType);


		//Fetch Data From SQLite DB
		Cursor read = sqliteDB.rawQuery("Select * from pending_site_call_list", null);
		try {
			if (read.getCount() > 0) {

				// Lists are cleared before the refill so that indices stay aligned with the new
				// cursor rows.
				listDocketNumber.clear();
				listContactPerson.clear();
				listCustomerName.clear();
				listJobDate.clear();
				latitudesList.clear();
				longitudeList.clear();
				listProductDescription.clear();
				listContactNumber.clear();
				listJobSubStatus.clear();
				listCurrentActivity.clear();
				listLockActivity.clear();
				listCallAccepted.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();

				// The label shows the saved page, which is the page these cached rows were stored
				// under by the last successful fetch.
				sitepageNo.setText(maintain_pagenumber);

				read.moveToFirst();
				while (!read.isAfterLast()) {
					// Every row of a stored page carries the same totals, so setting the labels
					// once per row ends with the same values as setting them once.
					String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

					totalcallssite.setText(totCalls);
					siteviewTotalPage.setText(totalPage);
					total_Pages=totalPage;
					totalCalls=totCalls;

					String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
					String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
					String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
					String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
					String lats = read.getString(read.getColumnIndex("LATITUDE"));
					String longs = read.getString(read.getColumnIndex("LONGITUDE"));
					String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
					String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
					String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
					String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
					String callAccepted= read.getString(read.getColumnIndex("CALL_ACCEPTED"));
					String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
					String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
					String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
					String engineer = read.getString(read.getColumnIndex("ENGINEER"));

					System.out.println("currentActivity "+currentActivity);

					listDocketNumber.add(ticks);
					listContactPerson.add(contactPerson);
					listCustomerName.add(customer);
					listJobDate.add(callsdates);
					latitudesList.add(lats);
					longitudeList.add(longs);
					listProductDescription.add(productDesc);
					listContactNumber.add(contactNumber);
					listJobSubStatus.add(subStatus);
					listCallAccepted.add(callAccepted);
					listLockActivity.add(logActivity);
					listCurrentActivity.add(currentActivity);
					listProductCategory.add(prod_category);
					listEngineerCode.add(Eng_code);
					listEngineerName.add(engineer);

					read.moveToNext();
				}

				// Snapshots are refreshed here because onItemClick reads them by position and
				// would otherwise see the previous page's values.
				cAct=listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
				lockActivity=listLockActivity.toArray(new String[listLockActivity.size()]);
				callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);
				arrProdCategory=listProductCategory.toArray(new String[listProductCategory.size()]);

				// One map per job, in cursor order, so adapter row i matches position i of the
				// lists.
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < listDocketNumber.size(); i++) 
				{

					HashMap<String, String> map = new HashMap<String, String>();
					map.put(CONTACT_PERSON, listContactPerson.get(i));
					map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
					map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
					map.put(JOBS_JOBDATE, listJobDate.get(i));
					map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
					map.put(CONTACT_NUMBER, listContactNumber.get(i));
					map.put(CALL_ACCEPTED, listCallAccepted.get(i));
					map.put(ENGINEER_CODE, listEngineerCode.get(i));
					map.put(ENGINEER_NAME, listEngineerName.get(i));

					dataList.add(map);
				}

				adapter = new PendingJobsListAdapter(this, dataList);
				siteListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();



			} else {

				// An empty cache hides the list, shows the no-records text and sets the total to
				// 0.
				siteListview.setAdapter(null);
				no_display.setVisibility(View.VISIBLE);
				siteListview.setVisibility(View.GONE);
				totalcallssite.setText("0");

			}
		} catch (Exception e) {

		} finally
		{
			// The cursor is closed whatever happens in the try block; exceptions there are dropped
			// without logging.
			read.close();
		}



		//filter records by the customer name typed in the EditText
		etFilterRecords.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();

				Cursor read = null;

				// Blank or whitespace-only input shows the whole cache again.
				if (s.toString().trim().equals("")) {
					read = sqliteDB.rawQuery("Select * from pending_site_call_list", null);
				}
				else {
					// The typed text is trimmed and wrapped in % on both sides and bound as an
					// argument, so "mart" matches any CUSTMER_NAME containing "mart". A % or _
					// typed by the user still acts as a LIKE wildcard, and the first argument true
					// asks for distinct rows.
					read = sqliteDB.query(true, "pending_site_call_list", null, "CUSTMER_NAME LIKE ?",
							new String[]{"%"+s.toString().trim()+"%"}, null, null, null, null);
				}

				try {
					if (read.getCount() > 0) {

						no_display.setVisibility(View.GONE);
						siteListview.setVisibility(View.VISIBLE);
						listDocketNumber.clear();
						listContactPerson.clear();
						listCustomerName.clear();
						listContactNumber.clear();
						listJobSubStatus.clear();
						listJobDate.clear();
						latitudesList.clear();
						longitudeList.clear();
						listProductDescription.clear();
						listCallAccepted.clear();
						listLockActivity.clear();
						listCurrentActivity.clear();
						listProductCategory.clear();
						listEngineerCode.clear();
						listEngineerName.clear();

						sitepageNo.setText(maintain_pagenumber);

						read.moveToFirst();
						while (!read.isAfterLast()) {
							String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
							String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

							// Unlike the other readers, the total label shows the number of
							// matching cached rows; three matches show "3" even if TOTAL_CALLS
							// says more.
							totalcallssite.setText(Integer.toString(read.getCount()));
							siteviewTotalPage.setText(totalPage);
							total_Pages=totalPage;
							totalCalls=totCalls;

							String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
							String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
							String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
							String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
							String lats = read.getString(read.getColumnIndex("LATITUDE"));
							String longs = read.getString(read.getColumnIndex("LONGITUDE"));
							String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
							String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
							String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
							String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
							String callAccepted= read.getString(read.getColumnIndex("CALL_ACCEPTED"));
							String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
							String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
							String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
							String engineer = read.getString(read.getColumnIndex("ENGINEER"));

							listDocketNumber.add(ticks);
							listContactPerson.add(contactPerson);
							listCustomerName.add(customer);
							listJobDate.add(callsdates);
							latitudesList.add(lats);
							longitudeList.add(longs);
							listProductDescription.add(productDesc);
							listContactNumber.add(contactNumber);
							listJobSubStatus.add(subStatus);
							listCallAccepted.add(callAccepted);
							listLockActivity.add(logActivity);
							listCurrentActivity.add(currentActivity);
							listProductCategory.add(prod_category);
							listEngineerCode.add(Eng_code);
							listEngineerName.add(engineer);

							read.moveToNext();
						}

						cAct=listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
						lockActivity=listLockActivity.toArray(new String[listLockActivity.size()]);
						callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);
						arrProdCategory=listProductCategory.toArray(new String[listProductCategory.size()]);

						ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < listDocketNumber.size(); i++)
						{

							HashMap<String, String> map = new HashMap<String, String>();
							map.put(CONTACT_PERSON, listContactPerson.get(i));
							map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
							map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
							map.put(JOBS_JOBDATE, listJobDate.get(i));
							map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
							map.put(CONTACT_NUMBER, listContactNumber.get(i));
							map.put(CALL_ACCEPTED, listCallAccepted.get(i));
							map.put(ENGINEER_CODE, listEngineerCode.get(i));
							map.put(ENGINEER_NAME, listEngineerName.get(i));

							dataList.add(map);
						}

						adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
						siteListview.setAdapter(adapter);
						adapter.notifyDataSetChanged();



					} else {

						siteListview.setAdapter(null);
						no_display.setVisibility(View.VISIBLE);
						siteListview.setVisibility(View.GONE);
						totalcallssite.setText("0");

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Both the cursor and the database handle are closed; the next
					// getReadableDatabase call on the helper opens the database again.
					read.close();
					sqliteDB.close();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Shows or hides the badge with the number of rows saved in tbl_save_jobs.
		showOfflineIcon();


		
		// Local receiver for SyncService's REQUEST_PROCESSED broadcast, registered in onStart and
		// removed in onStop, so it only refreshes while the activity is started. When the updateDB
		// extra equals "updateDB" it re-selects the saved tab and reloads from the cache the page
		// named by the page label.
		receiver = new BroadcastReceiver() 
			{

		@Override
		public void onReceive(Context context, Intent intent) 
		{

		String updateExtra = intent.getStringExtra("updateDB");
		Log.e(TAG, "BroadCast Receiver Called");
		if (updateExtra.equals("updateDB")) 
			{
			
			chkJobType = preferences.getString("JobList", "");
			if(chkJobType.equals("MyJobs"))
			{
				radioBtn1.setChecked(true); 

			}
			else if(chkJobType.equals("AllJobs"))
			{

				radioBtn2.setChecked(true); 
			}
																	
			// page_number is taken from the intent that launched the activity, but the query below
			// uses the page label text instead.
			page_number = getIntent().getStringExtra("pageno");

					// Each broadcast opens its own handle and closes it in the finally block
					// below.
					SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
					Cursor read = sqliteDB.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString()});

					try 
					{
						if (read.getCount() > 0) 
						{
							listDocketNumber.clear();
							listContactPerson.clear();
							listCustomerName.clear();
							listContactNumber.clear();
							listJobSubStatus.clear();
							listJobDate.clear();
							latitudesList.clear();
							longitudeList.clear();
							listProductDescription.clear();
							listCurrentActivity.clear();
							listLockActivity.clear();
							listCallAccepted.clear();
							listProductCategory.clear();
							listEngineerCode.clear();
							listEngineerName.clear();

							
							sitepageNo.setText(sitepageNo.getText().toString());

							read.moveToFirst();
							while (!read.isAfterLast()) 
							{
								String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
								String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

								// As in onCreate, every row of a page carries the same totals, so
								// the labels end up showing those totals.
								totalcallssite.setText(totCalls);
								siteviewTotalPage.setText(totalPage);
								total_Pages=totalPage;
								totalCalls=totCalls;

								String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
								String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
								String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
								String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
								String lats = read.getString(read.getColumnIndex("LATITUDE"));
								String longs = read.getString(read.getColumnIndex("LONGITUDE"));
								String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
								String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
								String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
								String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
								String callAccepted= read.getString(read.getColumnIndex("CALL_ACCEPTED"));
								String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
								String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
								String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
								String engineer = read.getString(read.getColumnIndex("ENGINEER"));

								Log.i(TAG, "Call Accepted value" +callAccepted);

								listDocketNumber.add(ticks);
								listContactPerson.add(contactPerson);
								listCustomerName.add(customer);
								listJobDate.add(callsdates);
								latitudesList.add(lats);
								longitudeList.add(longs);
								listProductDescription.add(productDesc);
								listContactNumber.add(contactNumber);
								listJobSubStatus.add(subStatus);
								listCallAccepted.add(callAccepted);
								listLockActivity.add(logActivity);
								listCurrentActivity.add(currentActivity);
								listProductCategory.add(prod_category);
								listEngineerCode.add(Eng_code);
								listEngineerName.add(engineer);

								read.moveToNext();
							}

							// Array snapshots are rebuilt so that menus opened after the sync use
							// the refreshed activity and acceptance values.
							cAct=listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
							lockActivity=listLockActivity.toArray(new String[listLockActivity.size()]);
							callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);
							arrProdCategory=listProductCategory.toArray(new String[listProductCategory.size()]);

							ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < listDocketNumber.size(); i++)
							{

								HashMap<String, String> map = new HashMap<String, String>();
								map.put(CONTACT_PERSON, listContactPerson.get(i));
								map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
								map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
								map.put(JOBS_JOBDATE, listJobDate.get(i));
								map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
								map.put(CONTACT_NUMBER, listContactNumber.get(i));
								map.put(CALL_ACCEPTED, listCallAccepted.get(i));
								map.put(ENGINEER_CODE, listEngineerCode.get(i));
								map.put(ENGINEER_NAME, listEngineerName.get(i));

								dataList.add(map);
							}

							adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
							siteListview.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						} 
						else 
						{
							siteListview.setAdapter(null);
							no_display.setVisibility(View.VISIBLE);
							siteListview.setVisibility(View.GONE);
							totalcallssite.setText("0");
						}
					} 
					catch (Exception e1) 
					{
						System.out.println("SQLite Db Exception "+e1);
					} 
					finally 
					{
						read.close();
						sqliteDB.close();
					}

					showOfflineIcon();

				}

				showOfflineIcon();
			}
		};

		// Parses the page label and adds one, then compares the result with the total-pages label.
		// On page 3 of 3 the target 4 is greater than 3, so a toast is shown and nothing is
		// fetched. A label that is not a number lands in the NumberFormatException handler. The
		// current search criteria are resent, and the label only changes when SiteCallLoading gets
		// a page back.
		sitenext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				try
				{
					int n_pageno  = Integer.parseInt(sitepageNo
							.getText().toString().trim());
					n_pageno++;
					isInternetPresent = cd.isConnectingToInternet();
					int totalPage = Integer.parseInt(siteviewTotalPage.getText().toString());

					if(isInternetPresent)
					{

						if(n_pageno > totalPage)
						{
							Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
						}
						else
						{
							if(radioBtn1.isChecked())
							{
								radioBtn1.setChecked(true); 
								String[] url_pre = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,Integer.toString(n_pageno),"MyJobs" };
								new SiteCallLoading().execute(url_pre);
							}
							else if (radioBtn2.isChecked())
							{
								System.out.println("added n_pageNo All Jobs "+n_pageno);
								radioBtn2.setChecked(true); 
								String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,Integer.toString(n_pageno),"AllJobs" };
								new SiteCallLoading().execute(url_preAll);
							}
						}

					}
					else
					{
						// The alert has an OK button with no action, so it only informs;
						// setCancelable(false) means OK is the only way to close it.
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingJobs.this);
						altDialog
								.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								});
						altDialog.show();
					}
				}
				catch (NumberFormatException e) 
				{
					e.printStackTrace();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});

		// Subtracts one from the page label and stops below page 1: on page 1 the target 0 shows a
		// toast. The bound is checked before connectivity, unlike the next button, which checks
		// connectivity first.
		siteprevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int n_pageno = Integer.parseInt(sitepageNo
							.getText().toString().trim());
					--n_pageno;
					if (n_pageno >= 1) {
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent)  
						{
							if (radioBtn1.isChecked())
							{
								radioBtn1.setChecked(true); 
								String[] url_pre = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,Integer.toString(n_pageno),"MyJobs" };
								new SiteCallLoading().execute(url_pre);
							}
							else if (radioBtn2.isChecked()) 
							{
								System.out.println("added n_pageNo All Jobs "+n_pageno);
								radioBtn2.setChecked(true); 
								String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,Integer.toString(n_pageno),"AllJobs" };
								new SiteCallLoading().execute(url_preAll);
							}
						} 
						else 
						{
							Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Sorry! you cannot move further", Toast.LENGTH_LONG).show();
					}
				} 
				catch (NumberFormatException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});

		// Refresh drops all search criteria and requests page 1 of the checked tab; with neither
		// tab checked nothing is fetched.
		refr.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				try 
				{
					//check gps status
					if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
					{         
						showGPSDisabledAlertToUser();    
					} 
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent)  
					{
						if (radioBtn1.isChecked())
						{
							radioBtn1.setChecked(true); 
							String[] url_pre = { guid, "", "", "","","","","1","MyJobs" };
							fromDate="";toDate="";subcallType="";field="";wildCard="";fieldText="";
							new SiteCallLoading().execute(url_pre);

						} 
						else if (radioBtn2.isChecked()) 
						{
							radioBtn2.setChecked(true); 
							String[] url_preAll = { guid, "", "", "","","","","1","AllJobs" };
							fromDate="";toDate="";subcallType="";field="";wildCard="";fieldText="";
							new SiteCallLoading().execute(url_preAll);
						}
					} 
					else 
					{
						AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingJobs.this);
						altDialog
								.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								});
						altDialog.show();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});

		// Sends the four lists as they are at tap time, under the extra names Latitude, Longitude,
		// ATMID and ATMSite, so the map shows the page currently held in memory.
		findViewById(R.id.mapbtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//check gps status
						if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
						{         
							showGPSDisabledAlertToUser();    
						}
						Intent mapIntent = new Intent(PendingJobs.this,
								MapViewActivity.class);
						mapIntent.putStringArrayListExtra("Latitude", latitudesList);
						mapIntent.putStringArrayListExtra("Longitude", longitudeList);
						mapIntent.putStringArrayListExtra("ATMID", listContactPerson);
						mapIntent.putStringArrayListExtra("ATMSite", listDocketNumber);
						startActivity(mapIntent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});



        // Opens the filter screen
		Button search_ATM = (Button) findViewById(R.id.search_ATM);
		// Opens the search screen for a result and passes the current page and tab;
		// onActivityResult applies the returned criteria. chkJobType keeps its old value when
		// neither tab is checked.
		search_ATM.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//check gps status
				if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
				{         
					showGPSDisabledAlertToUser();    
				}

				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)  
				{
					if (radioBtn1.isChecked())
					{
						radioBtn1.setChecked(true); 
						chkJobType = "MyJobs";
					} 
					else if (radioBtn2.isChecked()) 
					{
						radioBtn2.setChecked(true); 
						chkJobType = "AllJobs";
					}
					Intent toSearchATM = new Intent(PendingJobs.this, PendingJobsFilteration.class);
					toSearchATM.putExtra("pageno", sitepageNo.getText().toString().trim());
					toSearchATM.putExtra("JobType", chkJobType);
					startActivityForResult(toSearchATM,STATIC_INTEGER_VALUE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else
				{
					AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
					altDialog.setMessage("Please Check Your Network Connection");
					altDialog.setCancelable(false);
					altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() 
					{

						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});
					altDialog.show();
				}
			}
		});



		// The menu shown depends on ownership. A row whose engineer code equals strEngCode gets
		// the full job menu, unless the local cache marks the ticket Call Rejected or Call Closed,
		// in which case only an alert appears. A row whose current activity is "Call Accepted"
		// gets the accept/reject menu. Any other engineer's row gets only Jobs Details and
		// Previous Jobs.
		siteListview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											final View view, final int position, long id) 
					{
						// cAct is indexed before the try block, so it must have been rebuilt for
						// the rows on screen; the refill paths rebuild it after each load.
						Log.i(TAG, " Current Activity "+cAct[position]);
						try
						{
							//check gps status
							if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
							{         
								showGPSDisabledAlertToUser();    
							}


							if(listEngineerCode.get(position).equals(strEngCode))
							{

								final CharSequence[] items = { "Job Completed", "Follow-Up Notes", "Spare Used","Upload Image", "Acknowledgement", "Jobs Details" , "Previous Jobs"};

								SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
								// The ticket is checked against the cache on every tap, so a job
								// whose stored STAGE is Call Rejected or Call Closed cannot be
								// acted on again.
								Cursor read = sqliteDB1
										.rawQuery(
												"Select * from pending_site_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});

								if(read.getCount() > 0)
								{
									AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
									altDialog.setMessage("This Call already Completed/Rejected");
									altDialog.setCancelable(false);
									altDialog.setNeutralButton("OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									altDialog.show();
								}
								else
								{
									// The comparison is a plain string match, so only the exact
									// text "Call Accepted" opens this four-item menu.
									if (cAct[position].equals("Call Accepted"))
									{
										final CharSequence[] cItems = {
												"Call Accepted", "Call Rejected", "Jobs Details", "Previous Jobs"};
										AlertDialog.Builder alertAccept = new AlertDialog.Builder(
												PendingJobs.this);
										alertAccept
												.setItems(
														cItems,
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,
																				int item) {
																// The == comparisons test references taken from the
																// same cItems array, so each one works as an index
																// check: item 0 accepts and item 1 rejects. Both
																// open CallAccepted with the ticket, the page and a
																// CallAccept extra that tells the two apart.
																if (cItems[item] == cItems[0]) {
																	Intent in = new Intent(
																			PendingJobs.this,
																			CallAccepted.class);
																	in.putExtra(
																			"ticketNo",
																			listDocketNumber
																					.get(position));
																	in.putExtra("pageno", sitepageNo.getText().toString().trim());
																	in.putExtra(
																			"CallAccept",
																			"CallAccepted");
																	startActivity(in);
																	overridePendingTransition(
																			R.anim.slide_in_right,
																			R.anim.slide_out_left);

																} else if (cItems[item] == cItems[1]) {
																	Intent in = new Intent(
																			PendingJobs.this,
																			CallAccepted.class);
																	in.putExtra(
																			"ticketNo",
																			listDocketNumber
																					.get(position));
																	in.putExtra("pageno", sitepageNo.getText().toString().trim());
																	in.putExtra(
																			"CallAccept",
																			"CallRejected");
																	startActivity(in);
																	overridePendingTransition(
																			R.anim.slide_in_right,
																			R.anim.slide_out_left);

																} else if (cItems[item] == cItems[2]) {
																	// Details and history need the network; offline,
																	// they show an alert instead of opening the screen.
																	isInternetPresent = cd
																			.isConnectingToInternet();
																	if (isInternetPresent) 
																	{
																		Intent in = new Intent(
																				PendingJobs.this,
																				JobDetails.class);
																		in.putExtra(
																				"ticketNo",
																				listDocketNumber
																						.get(position));
																		startActivity(in);
																		overridePendingTransition(
																				R.anim.slide_in_right,
																				R.anim.slide_out_left);

																	} 
																	else 
																	{
																		AlertDialog.Builder altDialog = new AlertDialog.Builder(
																				PendingJobs.this);
																		altDialog
																				.setMessage("Please Check Your Network Connection");
																		altDialog.setCancelable(false);
																		altDialog
																				.setNeutralButton(
																						"OK",
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) {
																							}
																						});
																		altDialog
																				.show();
																	}
																}//ends here 
																else if (cItems[item] == cItems[3]) {

																	isInternetPresent = cd
																			.isConnectingToInternet();
																	if (isInternetPresent) {
																		Intent in = new Intent(
																				PendingJobs.this,
																				PreviousJobHistory.class);
																		in.putExtra(
																				"ticketNo",
																				listDocketNumber
																						.get(position));
																		in.putExtra("PreviousJobHistory","Jobs");
																		startActivity(in);
																		overridePendingTransition(
																				R.anim.slide_in_right,
																				R.anim.slide_out_left);

																	} else {
																		AlertDialog.Builder altDialog = new AlertDialog.Builder(
																				PendingJobs.this);
																		altDialog
																				.setMessage("Please Check Your Network Connection");
																		altDialog.setCancelable(false);
																		altDialog
																				.setNeutralButton(
																						"OK",
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) {
																							}
																						});
																		altDialog
																				.show();
																	}
																}
															}
														});
										alertAccept.show();
									}//call accepted ends here
									else
									{
										// Both arrays are indexed by the same position as cAct, so
										// they must have been rebuilt together with it.
										System.out.println("Lock Activity Status "+lockActivity[position]+"callAccepted[position] "+callAccepted[position]);
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
												PendingJobs.this);
										alertDialogBuilder
												.setItems(
														items,
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int item) 
															{
																// As with cItems, == against items[n] tests the
																// chosen index. Item 0 opens ClosePendingJob with
																// the ticket, page, customer name, job date and
																// product category.
																if (items[item] == items[0]) //for job complete
																{ 
																	Intent in = new Intent(
																			PendingJobs.this,
																			ClosePendingJob.class);
																	in.putExtra("ticketNo",listDocketNumber.get(position));
																	in.putExtra("pageno",sitepageNo.getText().toString().trim());
																	in.putExtra("atmID",listCustomerName.get(position));
																	in.putExtra("JobDate",listJobDate.get(position));
																	in.putExtra("ProdCategory",listProductCategory.get(position));
																	in.putExtra("Callclose","SiteCallClose");
																	startActivity(in);
																	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

																}
																else if (items[item] == items[1]) //for follow up notes
																{ 
																	// Follow-up notes pass the trimmed sub-status; a
																	// null SUB_STATUS in the cache would throw here and
																	// end in the outer catch.
																	Intent in = new Intent(
																			PendingJobs.this,
																			CancelPMFollowUpJob.class);
																	in.putExtra("ticketNo",listDocketNumber.get(position));
																	in.putExtra("pageno",sitepageNo.getText().toString().trim());
																	in.putExtra("SubStatus",listJobSubStatus.get(position).trim());
																	in.putExtra("flag","Followup");
																	startActivity(in);
																	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
																} 
																else if (items[item] == items[2]) //for spares used ----> pm call
																{ 
																	// Spares used opens PMCallCreate with CallType
																	// "spares" and, like details and history, only when
																	// online.
																	isInternetPresent = cd.isConnectingToInternet();
																	if (isInternetPresent) 
																	{
																		Intent in = new Intent(
																				PendingJobs.this,
																				PMCallCreate.class);
																		in.putExtra("ticketNo",listDocketNumber.get(position));
																		in.putExtra("pageno",sitepageNo.getText().toString().trim());
																		in.putExtra("CallType", "spares");
																		startActivity(in);
																		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

																	} 
																	else 
																	{
																		AlertDialog.Builder altDialog = new AlertDialog.Builder(
																				PendingJobs.this);
																		altDialog
																				.setMessage("Please Check Your Network Connection");
																		altDialog.setCancelable(false);
																		altDialog
																				.setNeutralButton(
																						"OK",
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) 
																							{

																							}
																						});
																		altDialog.show();
																	}

																}//ends here
																else if (items[item] == items[3]) //for upload imgaes
																{ 
																	// Upload Image and Acknowledgement work offline and
																	// pass the customer name under the atmID extra name;
																	// Acknowledgement also adds PagesFrom "Sitecall".
																	Intent in = new Intent(
																			PendingJobs.this,
																			FileAttach.class);
																	in.putExtra("ticketNo",listDocketNumber.get(position));
																	in.putExtra("pageno",sitepageNo.getText().toString().trim());
																	in.putExtra("atmID",listCustomerName.get(position));
																	startActivity(in);
																	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
																}//ends here
																else if (items[item] == items[4]) //for signature
																{ 
																	Intent in = new Intent(
																			PendingJobs.this,
																			CaptureSignature.class);
																	in.putExtra("ticketNo",listDocketNumber.get(position));
																	in.putExtra("pageno",sitepageNo.getText().toString().trim());
																	in.putExtra("PagesFrom", "Sitecall");
																	in.putExtra("atmID",listCustomerName.get(position));
																	startActivity(in);
																	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

																}//ends here  
																else if (items[item] == items[5]) //for job details
																{ 

																	isInternetPresent = cd.isConnectingToInternet();
																	if (isInternetPresent)  
																	{
																		Intent in = new Intent(
																				PendingJobs.this,
																				JobDetails.class);
																		in.putExtra("ticketNo",listDocketNumber.get(position));
																		startActivity(in);
																		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
																	} 
																	else 
																	{
																		AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
																		altDialog.setMessage("Please Check Your Network Connection");
																		altDialog.setCancelable(false);
																		altDialog.setNeutralButton("OK",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(DialogInterface dialog, int which) 
																					{

																					}
																				});
																		altDialog.show();
																	}
																}//ends here  
																else if (items[item] == items[6]) //previous jobs
																{ 
																	isInternetPresent = cd
																			.isConnectingToInternet();
																	if (isInternetPresent) {
																		Intent in = new Intent(
																				PendingJobs.this,
																				PreviousJobHistory.class);
																		in.putExtra("ticketNo",listDocketNumber.get(position));
																		in.putExtra("PreviousJobHistory","Jobs");
																		startActivity(in);
																		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

																	} else {
																		AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
																		altDialog.setMessage("Please Check Your Network Connection");
																		altDialog.setCancelable(false);
																		altDialog.setNeutralButton("OK",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(DialogInterface dialog, int which) {

																					}
																				});
																		altDialog.show();
																	}
																}//ends here 
															}

														});
										AlertDialog alert = alertDialogBuilder.create();
										alert.show();
									}
								}
								// The cursor is only needed for the stage check; the dialog
								// listeners use the final position captured by the click, not the
								// cursor.
								read.close();


							}// engineer code end here
							else
							{

								// View-only menu for jobs belonging to another engineer; both
								// items need the network.
								final CharSequence[] items = { "Jobs Details" , "Previous Jobs"};

								AlertDialog.Builder alertAlljobs = new AlertDialog.Builder(PendingJobs.this);
								alertAlljobs
										.setItems(
												items,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int item) 
													{
														if (items[item] == items[0]) {
															isInternetPresent = cd
																	.isConnectingToInternet();
															if (isInternetPresent)  
															{
																Intent in = new Intent(
																		PendingJobs.this,
																		JobDetails.class);
																in.putExtra("ticketNo",listDocketNumber.get(position));
																startActivity(in);
																overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
															} 
															else {
																AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
																altDialog
																		.setMessage("Please Check Your Network Connection");
																altDialog.setCancelable(false);
																altDialog
																		.setNeutralButton(
																				"OK",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) 
																					{

																					}
																				});
																altDialog.show();
															}
														}//ends here 

														else if (items[item] == items[1]) {

															isInternetPresent = cd.isConnectingToInternet();
															if (isInternetPresent) {
																Intent in = new Intent(
																		PendingJobs.this,
																		PreviousJobHistory.class);
																in.putExtra("ticketNo",listDocketNumber.get(position));
																in.putExtra("PreviousJobHistory","Jobs");
																startActivity(in);
																overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

															} else {
																AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingJobs.this);
																altDialog.setMessage("Please Check Your Network Connection");
																altDialog.setCancelable(false);
																altDialog.setNeutralButton("OK",
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog, int which) {

																			}
																		});
																altDialog.show();
															}

														}//ends here 


													}
												});
								AlertDialog alert = alertAlljobs.create();
								alert.show();
							}//else ends here where engineer code not equal

			}//try end here
    		catch (ArrayIndexOutOfBoundsException e) 
    		{
    			e.printStackTrace();
			}
    		catch (Exception e) 
			{
				e.printStackTrace();
			}
			}
		});
		
		System.out.println("OnCreate SyncService called");
		// Starts a sync right away, then keeps broadReceiver registered until onDestroy so that
		// connectivity changes start SyncService again.
		startService(new Intent(this,SyncService.class));
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("android.intent.action.BOOT_COMPLETED" );
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    registerReceiver(broadReceiver, intentFilter);
	    
	    // The location service receives the endpoint and session at the moment of creation; the
	    // Invalid Session path stops it.
	    Intent in =new Intent(PendingJobs.this,UpdateEngineerLocation.class);
		in.putExtra("URLService", URL);
		in.putExtra("service_guid", guid);
		startService(in);
	}//oncreate method ends here
	
	/**
	 * Created in onCreate, which runs before onStart registers it.
	 */
	BroadcastReceiver receiver;


	/**
	 * Unregistering first when the flag is set prevents a duplicate registration, so one sync
	 * broadcast never reloads the list twice.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if(bolBroacastRegistred)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			bolBroacastRegistred = false;
		}

		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("com.obnedor.icrmmanager.SyncService.REQUEST_PROCESSED"));
		bolBroacastRegistred = true;
	}

	/**
	 * Plays the slide-back animation so leaving by the back key matches the screen's own back
	 * button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Pairs with onStart so sync broadcasts stop refreshing the list while the activity is not
	 * visible.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	// flag for Internet connection status
	boolean isInternetPresent;
	
	/**
	 * Opens GPSDialog only when the GPS preference is exactly "Yes". FLAG_ACTIVITY_NEW_TASK is
	 * added to the launching intent.
	 */
	private void showGPSDisabledAlertToUser(){
		if(gps_option.equals("Yes"))
		{
			Intent in = new Intent(PendingJobs.this,GPSDialog.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			
		}//ends here--gps yes
	}//end here

	/**
	 * Builds the list of permissions that are not yet granted, which here can only be fine
	 * location, and requests them in one call. When it is already granted nothing is requested.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();

		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0)
		{
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}

			ActivityCompat.requestPermissions(this,permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

		}
	}
	/**
	 * Adds the permission to the list whenever it is missing. It returns false only when it is
	 * missing and the system advises against a rationale, and true otherwise, including when it is
	 * already granted.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * Fine location defaults to granted and is then overwritten by the real results. A denial
	 * therefore finishes the activity, while an interrupted request with empty arrays keeps the
	 * default and leaves the screen open.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			{
				Map<String, Integer> perms = new HashMap<String, Integer>();

				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);

				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					// Permission Denied
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Re-reads the endpoint, session and tab each time the activity returns to the front. It
	 * reloads the labelled page from the cache first, so something shows even offline, and then
	 * runs up to two network fetches.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{         
			showGPSDisabledAlertToUser();    
		}
		System.out.println("OnResume Called");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//Getting URL
		String link=preferences.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase(""))
		{
			URL=link;
		}

		//Getting GUID
		String storedGuid=preferences.getString("GUID", "");
		if (!storedGuid.equalsIgnoreCase(""))
		{
			guid = storedGuid;
		}

		chkJobType = preferences.getString("JobList", "");
		System.out.println("OnResume JobList="+chkJobType);

		reload();

		// The changed flag forces a fresh page 1 with no criteria. The flag is cleared only when a
		// fetch is actually started, so an offline resume leaves it set and the next resume tries
		// again.
		Boolean changed = preferences.getBoolean("changed", false);
		if (changed)
		{
			page_number = "1";
			sitepageNo.setText(page_number);
			fromDate="";toDate="";subcallType="";field="";wildCard="";fieldText="";
			String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,page_number,chkJobType };

			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent)  
			{
				new SiteCallLoading().execute(url_preAll);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("changed", false);
				editor.commit();
			}
			else 
			{
				Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
			}

		}
		// Search filters can arrive on the launching intent. The label shows the intent's page,
		// but the request always asks for page 1. The extra is removed once the fetch starts, so a
		// later resume keeps the user's page, which reload() shows.
		if (getIntent().hasExtra("fromPendingSearch"))
		{
			System.out.println("Search Page From Pending Calls");	
			chkJobType = preferences.getString("JobList", "");
			System.out.println("Job Type On Resume="+chkJobType);
			page_number = getIntent().getStringExtra("pageno");
			sitepageNo.setText(page_number);
			fromDate=getIntent().getStringExtra(KEY_FROM_DATE_SITECALL);
			toDate=getIntent().getStringExtra(KEY_TO_DATE_SITECALL);
			subcallType=getIntent().getStringExtra(KEY_CALL_TYPE_SITECALL);
			field=getIntent().getStringExtra(KEY_FIELD_SITECALL);
			wildCard=getIntent().getStringExtra(KEY_WILD_CARD_SITECALL);
			fieldText=getIntent().getStringExtra(KEY_FIELD_TEXT_SITECALL);
			String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,"1",chkJobType };
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent)  
			{
				new SiteCallLoading().execute(url_preAll);	
				getIntent().removeExtra("fromPendingSearch");
			}
			else 
			{
				Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
			}
		}

		// Refreshes the pending-upload badge, which other screens may have changed while this one
		// was hidden.
		showOfflineIcon();


	}

	/**
	 * Removes the global receiver registered in onCreate and closes the adapter and the handle
	 * opened there.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy BroadcastReceiver called");
		unregisterReceiver(broadReceiver);
		super.onDestroy();

		if(pDB!=null)
		{
			pDB.close();
			sqliteDB.close();
		}
	}

	/**
	 * Applies the criteria returned by the search screen and fetches the page it returned. Other
	 * request codes, or a cancelled search, only refresh the badge.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case STATIC_INTEGER_VALUE:
				if(resultCode == RESULT_OK)
				{
					System.out.println("Search Page From Pending Calls");
					page_number = data.getStringExtra("pageno");
					sitepageNo.setText(page_number);
					fromDate=data.getStringExtra(KEY_FROM_DATE_SITECALL);
					toDate=data.getStringExtra(KEY_TO_DATE_SITECALL);
					subcallType=data.getStringExtra(KEY_CALL_TYPE_SITECALL);
					field=data.getStringExtra(KEY_FIELD_SITECALL);
					wildCard=data.getStringExtra(KEY_WILD_CARD_SITECALL);
					fieldText=data.getStringExtra(KEY_FIELD_TEXT_SITECALL);
					chkJobType = data.getStringExtra("JobType");

					System.out.println("Job Type On ActivtyResult="+chkJobType);

					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent)
					{
						String[] url_preAll = { guid, fromDate, toDate, subcallType,field,wildCard,fieldText,page_number,chkJobType };
						new SiteCallLoading().execute(url_preAll);
					}
					else
					{
						Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
					}

				}

		}
		showOfflineIcon();

	}

	/**
	 * Counts the rows of tbl_save_jobs and shows the number in the badge when it is above 0. With
	 * 0 rows, or when the query fails, the badge keeps or takes its hidden or previous state. A
	 * new DatabaseHelper replaces the dbHelper field, so later reads in this activity go through
	 * the new helper.
	 */
	private void showOfflineIcon() 
	{
		System.gc();
		Log.i("SiteCallClose", "showOfflineIcon() called");
		try 
		{

			dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null, DatabaseHelper.DATABASE_VERSION);
			SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
			Cursor readSiteClose = sqliteDB.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
			readSiteClose.moveToFirst();
			int countCloseCancel = readSiteClose.getInt(0);

			if (countCloseCancel > 0) 
			{


				mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
				tvPendingForUpdate.setText(Integer.toString(countCloseCancel));

			} 
			else 
			{
				mLayoutPendingForUpdate.setVisibility(View.GONE);
			}

			readSiteClose.close();
			sqliteDB.close();

		} 
		catch (SQLiteException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	/**
	 * Loads the page named by the page label from the cache, the offline counterpart of a fetch.
	 * When no row matches, the lists keep their previous contents, and the arrays and adapter are
	 * still rebuilt from them. Unlike the other readers it leaves the total labels alone and only
	 * updates total_Pages and totalCalls. The tab is then re-selected from the JobList preference.
	 */
	public void reload()
	{
		System.out.println("Offline mode page no = "+sitepageNo.getText().toString().trim());
		try 
		{

			SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
			Cursor read = sqliteDB1.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString().trim()});
			read.getCount();
			System.out.println("Offline mode");
			if (read.getCount() > 0) 
			{

				listDocketNumber.clear();
				listContactPerson.clear();
				listCustomerName.clear();
				listJobDate.clear();
				latitudesList.clear();
				longitudeList.clear();
				listProductDescription.clear();
				listContactNumber.clear();
				listJobSubStatus.clear();
				listCurrentActivity.clear();
				listLockActivity.clear();
				listCallAccepted.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();

				read.moveToFirst();
				while (!read.isAfterLast()) 
				{
					String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

					total_Pages=totalPage;
					totalCalls=totCalls;

					String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
					String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
					String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
					String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
					String lats = read.getString(read.getColumnIndex("LATITUDE"));
					String longs = read.getString(read.getColumnIndex("LONGITUDE"));
					String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
					String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
					String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
					String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
					String callAccepted= read.getString(read.getColumnIndex("CALL_ACCEPTED"));
					String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
					String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
					String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
					String engineer = read.getString(read.getColumnIndex("ENGINEER"));

					System.out.println("currentActivity "+currentActivity);

					listDocketNumber.add(ticks);
					listContactPerson.add(contactPerson);
					listCustomerName.add(customer);
					listJobDate.add(callsdates);
					latitudesList.add(lats);
					longitudeList.add(longs);
					listProductDescription.add(productDesc);
					listContactNumber.add(contactNumber);
					listJobSubStatus.add(subStatus);
					listCallAccepted.add(callAccepted);
					listLockActivity.add(logActivity);
					listCurrentActivity.add(currentActivity);
					listProductCategory.add(prod_category);
					listEngineerCode.add(Eng_code);
					listEngineerName.add(engineer);

					read.moveToNext();
				}
			}
			read.close();
			cAct=listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
			lockActivity=listLockActivity.toArray(new String[listLockActivity.size()]);
			callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);
			arrProdCategory=listProductCategory.toArray(new String[listProductCategory.size()]);

			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < listDocketNumber.size(); i++) 
			{

				HashMap<String, String> map = new HashMap<String, String>();
				map.put(CONTACT_PERSON, listContactPerson.get(i));
				map.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
				map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
				map.put(JOBS_JOBDATE, listJobDate.get(i));
				map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
				map.put(CONTACT_NUMBER, listContactNumber.get(i));
				map.put(CALL_ACCEPTED, listCallAccepted.get(i));
				map.put(ENGINEER_CODE, listEngineerCode.get(i));
				map.put(ENGINEER_NAME, listEngineerName.get(i));

				dataList.add(map);
			}

			adapter = new PendingJobsListAdapter(this, dataList);
			siteListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();


			chkJobType = preferences.getString("JobList", "");
			if(chkJobType.equals("MyJobs"))
			{
				Log.i(TAG, "radioBtn1 is checked");
				radioBtn1.setChecked(true); 

			}
			else if(chkJobType.equals("AllJobs"))
			{
				Log.i(TAG, "radioBtn2 is checked");
				radioBtn2.setChecked(true); 
			}

			sqliteDB1.close();
		} 
		catch (Exception e) 
		{
			System.out.println("SQLite Db Exception "+e);
		}
	}

	/**
	 * Fetches one page of pending calls on a background thread and applies it on the main thread.
	 * The nine array elements map in order to guid, CallDtFrom, CallDtTo, SubcallType, Field,
	 * WildCard, FieldText, PageNo and JobType. A new instance is needed for each request because
	 * an AsyncTask runs only once.
	 */
	class SiteCallLoading extends AsyncTask<String, String, String> {

		// Progress Dialog Box
		ProgressDialog progressDialogs;
		String pageNumber;

		String job_type = "";
		// Intialisation
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
				// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
				// it. BadTokenException is caught for when the activity window is no longer valid.
				progressDialogs = new ProgressDialog(PendingJobs.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} 
			catch (WindowManager.BadTokenException e)
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		// Call the webservice Site Call online

		protected String doInBackground(String... arg0) 
		{
			// Stays null when building or sending the request throws, and that null is what
			// onPostExecute receives.
			String st = null;
			try
			{

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SITE_PENDING);
				request.addProperty("guid", arg0[0]);				
				request.addProperty("CallDtFrom", arg0[1]);
				request.addProperty("CallDtTo", arg0[2]);
				request.addProperty("SubcallType", arg0[3]);
				request.addProperty("Field", arg0[4]);
				request.addProperty("WildCard", arg0[5]);
				request.addProperty("FieldText", arg0[6]);
				request.addProperty("PageNo", arg0[7]);
				request.addProperty("JobType", arg0[8]);
				// pageNumber and job_type are kept on the task because onPostExecute runs after this
				// method and needs the page and tab of this request.
				pageNumber = arg0[7];
				job_type = arg0[8];
				Log.i("Pending Jobs refersh","Job list type = "+ job_type);
				Connection con = new Connection();
				// The response text comes back as a single string that onPostExecute parses as
				// JSON.
				st =  con.checkprogress(request,SOAP_ACTION_SITE_PENDING, URL);
				Log.i("Pending Jobs refersh", "Job list " + st);
			}

			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			return st;  
		}

		// On Finish
		protected void onPostExecute(String result) 
		{
			try
			{

				JSONObject jobj = new JSONObject(result);
				System.out.println("Result "+jobj);


				no_display.setVisibility(View.GONE);
				siteListview.setVisibility(View.VISIBLE);
				// The page label and the saved page change only on success, so a failed request
				// leaves the previously shown page number in place.
				if (jobj.has("MyPendingList")) 
				{
					sitepageNo.setText(pageNumber);

					//Shared Preference to maintain page number for Filteration
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
					SharedPreferences.Editor editor3 = preferences.edit();
					// The saved page number is what onCreate shows when the activity is created
					// again; the field is what the text filter shows.
					editor3.putString("maintain_pagenumber", sitepageNo.getText().toString().trim());
					maintain_pagenumber = sitepageNo.getText().toString().trim();
					editor3.commit();

					// Both paging buttons are enabled again after a good response.
					siteprevious.setEnabled(true);
					sitenext.setEnabled(true);

					// The lists are cleared before parsing, so they receive only the new page.
					listProductDescription.clear();					
					listDocketNumber.clear();
					listContactPerson.clear();
					listCustomerName.clear();
					listContactNumber.clear();
					listJobSubStatus.clear();
					listJobDate.clear();
					latitudesList.clear();
					longitudeList.clear();
					listCurrentActivity.clear();
					listCallAccepted.clear();					
					listLockActivity.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();


					JSONArray pending = jobj.getJSONArray("MyPendingList");
					// Result is the overall call count and NoOfPages the page count; both are
					// stored with every cached row.
					String gotResult=jobj.getString("Result");
					String gotTotalPage=jobj.getString("NoOfPages");

					totalcallssite.setText(gotResult);
					siteviewTotalPage.setText(gotTotalPage);

					// Each JSON key maps to one list; for example Account feeds listCustomerName
					// and ContactNo feeds listContactNumber. getString throws JSONException on a
					// missing key, which abandons the rest before the DELETE below, so the old
					// cache survives a malformed item.
					for (int i = 0; i < pending.length(); i++) 
					{
						JSONObject c = pending.getJSONObject(i);
						listDocketNumber.add(c.getString("TicketNo"));
						listContactPerson.add(c.getString("ContactPerson"));
						listProductDescription.add(c.getString("ProductDescription"));
						listCustomerName.add(c.getString("Account"));
						listJobDate.add(c.getString("CallDate"));
						latitudesList.add(c.getString("Latitude"));
						longitudeList
						.add(c.getString("Longitude"));
						listContactNumber.add(c.getString("ContactNo"));
						listJobSubStatus.add(c.getString("SubStatus"));
						listCurrentActivity.add(c.getString("CurrentActivity"));
						listLockActivity.add(c.getString("LockActivity"));
						listCallAccepted.add(c.getString("CallAccepted"));
						listProductCategory.add(c.getString("ProductCategory"));
						listEngineerCode.add(c.getString("EngineerCode"));
						listEngineerName.add(c.getString("Engineer"));


					}
					// The whole table is emptied, not just this page, so the cache only ever holds
					// the most recently fetched page.
					sqliteDB.execSQL("DELETE FROM pending_site_call_list");
					for (int i = 0; i < listDocketNumber.size(); i++) 
					{
						// Each row is stored with pageNumber as PAGE_NUMBER and the same gotResult and
						// gotTotalPage values. That is why any single row can later supply the
						// total labels.
						pDB.insertPendingJobs(pageNumber,guid,listDocketNumber.get(i),listContactPerson.get(i),listCustomerName.get(i),listJobDate.get(i),latitudesList.get(i),longitudeList.get(i),gotResult,gotTotalPage,listProductDescription.get(i),listContactNumber.get(i),listJobSubStatus.get(i),listCurrentActivity.get(i),listLockActivity.get(i),listCallAccepted.get(i),listProductCategory.get(i),listEngineerCode.get(i),listEngineerName.get(i));
					}

					// Cleared again so the read-back below rebuilds the lists from the cache
					// alone.
					listProductDescription.clear();					
					listDocketNumber.clear();
					listContactPerson.clear();
					listCustomerName.clear();
					listContactNumber.clear();
					listJobSubStatus.clear();
					listJobDate.clear();
					latitudesList.clear();
					longitudeList.clear();
					listCurrentActivity.clear();
					listCallAccepted.clear();					
					listLockActivity.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					// The list on screen is read back from the cache rather than from the parsed
					// JSON. This way the offline paths later show exactly the same rows. Rows were
					// inserted with pageNumber as PAGE_NUMBER, so this query returns the whole page just
					// saved.
					Cursor read = sqliteDB.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(pageNumber)});

					// As in the other readers, the totals from the last row end up in the labels
					// and fields.
					read.moveToFirst();
					while (!read.isAfterLast()) 
					{
						String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
						String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

						totalcallssite.setText(totCalls);
						siteviewTotalPage.setText(totalPage);
						total_Pages=totalPage;
						totalCalls=totCalls;

						String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
						String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
						String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
						String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
						String lats = read.getString(read.getColumnIndex("LATITUDE"));
						String longs = read.getString(read.getColumnIndex("LONGITUDE"));
						String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
						String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
						String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
						String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
						String callAccepted= read.getString(read.getColumnIndex("CALL_ACCEPTED"));
						String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
						String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
						String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
						String engineer = read.getString(read.getColumnIndex("ENGINEER"));

						listDocketNumber.add(ticks);
						listContactPerson.add(contactPerson);
						listCustomerName.add(customer);
						listJobDate.add(callsdates);
						latitudesList.add(lats);
						longitudeList.add(longs);
						listProductDescription.add(productDesc);
						listContactNumber.add(contactNumber);
						listJobSubStatus.add(subStatus);
						listCallAccepted.add(callAccepted);
						listLockActivity.add(logActivity);
						listCurrentActivity.add(currentActivity);
						listProductCategory.add(prod_category);
						listEngineerCode.add(Eng_code);
						listEngineerName.add(engineer);

						read.moveToNext();
					}
					read.close();

					// Snapshots and adapter maps are rebuilt from the read-back lists, so menus
					// and rows reflect exactly what was stored.
					cAct=listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
					lockActivity=listLockActivity.toArray(new String[listLockActivity.size()]);
					callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);
					arrProdCategory=listProductCategory.toArray(new String[listProductCategory.size()]);

					ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
					for (int i1 = 0; i1 < listDocketNumber.size(); i1++) 
					{

						HashMap<String, String> map = new HashMap<String, String>();
						map.put(CONTACT_PERSON, listContactPerson.get(i1));
						map.put(JOBS_DOCKET_NO, listDocketNumber.get(i1));
						map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i1));
						map.put(JOBS_JOBDATE, listJobDate.get(i1));
						map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i1));
						map.put(CONTACT_NUMBER, listContactNumber.get(i1));
						map.put(CALL_ACCEPTED, listCallAccepted.get(i1));
						map.put(ENGINEER_CODE, listEngineerCode.get(i1));
						map.put(ENGINEER_NAME, listEngineerName.get(i1));

						dataList.add(map);
					}

					adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
					siteListview.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// The tab of this request is saved to JobList, which onCreate, reload and the
					// sync receiver read to restore the same tab.
					chkJobType=job_type;
					if(chkJobType.equals("MyJobs"))
					{
						Log.i(TAG, "radioBtn1 is checked");
						radioBtn1.setChecked(true); 

						SharedPreferences.Editor editor1 = preferences.edit();
						editor1.putString("JobList", "MyJobs");
						editor1.commit();



					}
					else if(chkJobType.equals("AllJobs"))
					{
						Log.i(TAG, "radioBtn2 is checked");
						radioBtn2.setChecked(true); 

						SharedPreferences.Editor editor1 = preferences.edit();
						editor1.putString("JobList", "AllJobs");
						editor1.commit();

					}
				}
				else 
				{
					if (jobj.has("Exception"))
					{
						String exceptionMessage = jobj.getString("Exception");
						// An expired session sends the user to LoginActivity with CLEAR_TOP and
						// NEW_TASK, stops the location service, finishes this screen and blanks
						// the stored GUID so the old session is not reused from preferences.
						if (exceptionMessage.equals("Invalid Session")) 
						{
							AlertDialog.Builder altDialog = new AlertDialog.Builder(
									PendingJobs.this);
							altDialog.setMessage(exceptionMessage);
							altDialog.setCancelable(false);
							altDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtra("finishingallact","yes");
											startActivity(intent);												
											stopService(new Intent(PendingJobs.this,UpdateEngineerLocation.class));
											finish();
											SharedPreferences preferences = PreferenceManager
													.getDefaultSharedPreferences(PendingJobs.this);
											SharedPreferences.Editor editor = preferences
													.edit();
											editor.putString("GUID", "");
											editor.commit();
										}
									});
							altDialog.show();
						} 
						else if (exceptionMessage.equals("No Records to Display")) 
						{
							siteListview.setAdapter(null);
							no_display.setVisibility(View.VISIBLE);
							siteListview.setVisibility(View.GONE);
							totalcallssite.setText("0");

							//Delete Old Data From DB
							dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null, DatabaseHelper.DATABASE_VERSION);
							SQLiteDatabase sqliteDB1 = dbHelper.getWritableDatabase();
							sqliteDB1.execSQL("DELETE FROM pending_site_call_list");
							sqliteDB1.close();

							chkJobType=job_type;
							if(chkJobType.equals("MyJobs"))
							{
								Log.i(TAG, "radioBtn1 is checked");
								radioBtn1.setChecked(true); 

								SharedPreferences.Editor editor1 = preferences.edit();
								editor1.putString("JobList", "MyJobs");
								editor1.commit();



							}
							else if(chkJobType.equals("AllJobs"))
							{
								Log.i(TAG, "radioBtn2 is checked");
								radioBtn2.setChecked(true); 

								SharedPreferences.Editor editor1 = preferences.edit();
								editor1.putString("JobList", "AllJobs");
								editor1.commit();

							}
						} 
						else 
						{
							// Any other server message is shown as it arrives, and OK dismisses
							// the progress dialog.
							AlertDialog.Builder altDialog = new AlertDialog.Builder(
									PendingJobs.this);
							altDialog.setMessage(exceptionMessage);
							altDialog.setCancelable(false);
							altDialog.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											progressDialogs.dismiss();
										}
									});
							altDialog.show();
						}
					}
				}	
				// Runs after both the data and the error branches, so the pending-upload badge
				// matches the database after every response.
				showOfflineIcon();
			}//try
			catch (JSONException e) 
			{
				e.printStackTrace();
				// A response that is not JSON lands here; the plain text "Timeout" fails to parse
				// and gets a retry toast, while other unparsable text is only logged.
				if (result.equals("Timeout")) 
				{
					Toast.makeText(PendingJobs.this, "Timeout, Please Retry", Toast.LENGTH_SHORT)
					.show();
				}
			}
			catch (NullPointerException e) 
			{
				e.printStackTrace();
				// Handled by a generic connection-failure toast.
				Toast.makeText(PendingJobs.this, "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();


			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Runs after any handled outcome because none of the catch blocks return or rethrow.
			progressDialogs.dismiss();

		}// onpostexecute end hre
	}//main thread ends here

	/**
	 * Loads a cached page given as params[0] on a background thread and shows it in onPostExecute.
	 * It fills the same shared lists and fields as the other readers, and the rows it builds carry
	 * seven keys, without engineer code and name.
	 */
	public class UpdateDBRecords extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialogs;
		String pnumber;
		/**
		 * Number of rows the query returned; onPostExecute rebuilds the list only when it is above
		 * 0.
		 */
		int columnCount = 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				progressDialogs = new ProgressDialog(PendingJobs.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			}
			catch (WindowManager.BadTokenException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{

				SQLiteDatabase sqliteDB1 = dbHelper.getReadableDatabase();
				// The page is bound as text, so it must match the PAGE_NUMBER string that
				// SiteCallLoading stored.
				Cursor read = sqliteDB1.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(params[0])});
				columnCount = read.getCount();
				System.out.println("Offline mode");
				if (read.getCount() > 0)
				{

					listDocketNumber.clear();
					listContactPerson.clear();
					listCustomerName.clear();
					listJobDate.clear();
					latitudesList.clear();
					longitudeList.clear();
					listProductDescription.clear();
					listContactNumber.clear();
					listJobSubStatus.clear();
					listCurrentActivity.clear();
					listLockActivity.clear();
					listCallAccepted.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					read.moveToFirst();
					while (!read.isAfterLast())
					{
						String totCalls = read.getString(read.getColumnIndex("TOTAL_CALLS"));
						String totalPage = read.getString(read.getColumnIndex("TOTAL_PAGES"));

						total_Pages = totalPage;
						totalCalls = totCalls;

						String ticks = read.getString(read.getColumnIndex("TICKET_NUMBER"));
						String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
						String customer = read.getString(read.getColumnIndex("CUSTMER_NAME"));
						String callsdates = read.getString(read.getColumnIndex("CALL_DATE"));
						String lats = read.getString(read.getColumnIndex("LATITUDE"));
						String longs = read.getString(read.getColumnIndex("LONGITUDE"));
						String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
						String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
						String subStatus = read.getString(read.getColumnIndex("SUB_STATUS"));
						String currentActivity = read.getString(read.getColumnIndex("C_ACTIVITY"));
						String callAccepted = read.getString(read.getColumnIndex("CALL_ACCEPTED"));
						String logActivity = read.getString(read.getColumnIndex("LOCK_ACTIVITY"));
						String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
						String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
						String engineer = read.getString(read.getColumnIndex("ENGINEER"));

						System.out.println("currentActivity " + currentActivity);

						listDocketNumber.add(ticks);
						listContactPerson.add(contactPerson);
						listCustomerName.add(customer);
						listJobDate.add(callsdates);
						latitudesList.add(lats);
						longitudeList.add(longs);
						listProductDescription.add(productDesc);
						listContactNumber.add(contactNumber);
						listJobSubStatus.add(subStatus);
						listCallAccepted.add(callAccepted);
						listLockActivity.add(logActivity);
						listCurrentActivity.add(currentActivity);
						listProductCategory.add(prod_category);
						listEngineerCode.add(Eng_code);
						listEngineerName.add(engineer);

						read.moveToNext();
					}
				}
				read.close();
				// Both the cursor and the handle are closed here, on the background thread.
				sqliteDB1.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {

			// The labels come from fields that keep older values when no row matched, so an empty
			// page still shows the previous totals.
			siteviewTotalPage.setText(total_Pages);
			totalcallssite.setText(totalCalls);
			sitepageNo.setText(pnumber);

			if (columnCount > 0)
			{
				// arrProdCategory is not rebuilt here and keeps its previous contents.
				cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
				lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
				callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
				for (int i1 = 0; i1 < listDocketNumber.size(); i1++)
				{

					HashMap<String, String> map = new HashMap<String, String>();
					map.put(CONTACT_PERSON, listContactPerson.get(i1));
					map.put(JOBS_DOCKET_NO, listDocketNumber.get(i1));
					map.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i1));
					map.put(JOBS_JOBDATE, listJobDate.get(i1));
					map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i1));
					map.put(CONTACT_NUMBER, listContactNumber.get(i1));
					map.put(CALL_ACCEPTED, listCallAccepted.get(i1));

					dataList.add(map);
				}

				adapter = new PendingJobsListAdapter(PendingJobs.this, dataList);
				siteListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}


			// The badge is refreshed and the dialog closed whether or not rows were found.
			showOfflineIcon();
			progressDialogs.dismiss();
		}
	}


}
