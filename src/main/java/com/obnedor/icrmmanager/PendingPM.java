/*
 * Shows PM jobs as a paged list, filled either from the local pending_calls table or from the
 * GetPendingCall SOAP service. LoadingProcess sends a nine-value search array (guid, two dates,
 * call type, field, wild card, field text, page, job type) off the UI thread. It then empties
 * pending_calls, stores the returned page and reads it back, so the table always mirrors the last
 * loaded page. Every fill path clears and refills the same thirteen index-aligned lists and wraps
 * them in a fresh PendingPMAdapter. The page label pageNo, the two radio buttons and the JobList
 * preference carry the current page and job type between calls. onCreate shows the stored rows,
 * onResume reloads the current page and may refetch, and a local broadcast receiver registered
 * between onStart and onStop refreshes the page and the pending-update badge.
 */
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
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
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
import com.obnedor.icrmmanager.adapter.PendingPMAdapter;
import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FinishAllActivity;
import com.obnedor.icrmmanager.helper.GPSDialog;
import com.obnedor.icrmmanager.helper.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Holds one page of jobs at a time. Row i of the list view is built from element i of each of the
 * thirteen lists below, so every fill must clear all of them before appending, or the indexes
 * drift apart.
 */
public class PendingPM extends Activity {

	// keys of the list adapter rows
	public static final String KEY_DOCKET_NUMBER = "docket_number";
	/**
	 * Each row map holds exactly these eight keys. Product category and engineer code are read by
	 * position in the item-click handler, while latitude, longitude and call type only go into the
	 * table.
	 */
	public static final String KEY_JOBDATE = "Job_date";
	public static final String KEY_CUSTOMER_NAME = "customer_Name";
	public static final String LAST_PM_DATE="lastPMDate";
	public static final String CONTACT_PERSON="contactPerson";
	public static final String CONTACT_NUMBER="contactNumber";
	public static final String PRODUCT_DESCRIPTION="productDescription";
	public static final String ENGINEER_NAME="mEngineerName";

	// keys of the search values passed from the filter page
	static final String KEY_FROM_DATE_PENDING_CALLS = "fromDatePendingCalls";
	/**
	 * The filter results in onResume and onActivityResult are read with literal extra names equal
	 * to these values, so renaming one side means changing the other as well.
	 */
	static final String KEY_TO_DATE_PENDING_CALLS = "toDatePendingCalls";
	static final String KEY_CALL_TYPE_PENDING_CALLS = "callTypePendingCalls";
	static final String KEY_FIELD_PENDING_CALLS = "fieldPendingCalls";
	static final String KEY_WILD_CARD_PENDING_CALLS = "wildCardPendingCalls";
	static final String KEY_FIELD_TEXT_PENDING_CALLS = "fieldTextPendingCalls";

	/**
	 * Created anew by each LoadingProcess in onPreExecute and dismissed on every exit path of its
	 * onPostExecute.
	 */
	ProgressDialog globalProgressDialog = null;
	ProgressDialog progressDialog1;

	/**
	 * Request code for the filter screen started with startActivityForResult; onActivityResult
	 * acts only on this code.
	 */
	private static final int STATIC_INTEGER_VALUE = 111;
	TextView viewTotalPage;
	EditText etFilterRecords;
	Button btnFilterRecords, btnNewCall;
	LinearLayout llFilterRecods;
	SQLiteDatabase sqliteDB;
	/**
	 * totalCalls and total_Pages copy TOTAL_CALLS and TOTAL_PAGES from the last row read; csTime
	 * is the adjusted clock text built on each job-option tap.
	 */
	String first_stage,totalCalls,first_stage_date,csTime;
	String currentDateTimeString, jobType;
	/**
	 * Millisecond offset read from the DATE preference and added to the device clock when a job
	 * option is chosen; it is 0 when the preference is absent.
	 */
	long gotDateMills;
	/**
	 * Current job list type: "MyJobs", "AllJobs", or empty when the JobList preference was never
	 * written. It is sent as the ninth search value.
	 */
	String chkJobType=null;
	// ArrayList of all information of pending calls
	ArrayList<String> listDocketNumber = new ArrayList<String>();
	/**
	 * The thirteen lists are refilled in step by onCreate, the text filter, the broadcast
	 * receiver, reload() and onPostExecute. Element i of every list belongs to the same job.
	 */
	ArrayList<String> listCustomerName = new ArrayList<String>();
	ArrayList<String> listJobDate = new ArrayList<String>();
	ArrayList<String> listLatitude = new ArrayList<String>();
	ArrayList<String> listLongitude = new ArrayList<String>();
	ArrayList<String> listCallType=new ArrayList<String>();
	ArrayList<String> listContactPerson = new ArrayList<String>();
	ArrayList<String> listProductDescription = new ArrayList<String>();
	ArrayList<String> listContactNumber = new ArrayList<String>();
	ArrayList<String> listLastPMDate = new ArrayList<String>();
	ArrayList<String> listProductCategory = new ArrayList<String>();
	ArrayList<String> listEngineerCode = new ArrayList<String>();
	ArrayList<String> listEngineerName = new ArrayList<String>();


	/**
	 * Radio button for to fetch all job 'or' my job from server
	 */
	private RadioButton radioBtn1;
	/**
	 * radioBtn1 stands for "MyJobs" and radioBtn2 for "AllJobs" in every search array and in the
	 * JobList preference.
	 */
	private RadioButton radioBtn2;
	private RadioGroup radioGroup;

	/**
	 * Refreshed from ConnectionDetector just before each network action, rather than reused from
	 * an earlier check.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Opened in onCreate, used for insertPMCalls while a fetched page is stored, and closed in
	 * onDestroy.
	 */
	PendingDBAapter pDB;
	SyncDBAdapter syncDBAdapter;
	PendingPMAdapter adapter;
	ConnectionDetector cd;
	Utilities utilities;
	/**
	 * Badge that showOfflineIcon makes visible when tbl_save_jobs has rows, with the row count
	 * written into tvPendingForUpdate.
	 */
	LinearLayout mLayoutPendingForUpdate;
	TextView tvPendingForUpdate;
	DatabaseHelper dbHelper;

	// ListView
	ListView mListView;
	Button previous, next;
	TextView nodisplay, rec, pageNo;

	/**
	 * Current search criteria. Next and previous resend them so paging keeps the filter, while the
	 * radio buttons, refresh and the changed flag reset them to empty strings.
	 */
	String fromDate, toDate, callType, field, wildCard, fieldText, page_number,
			total_Pages, results, Questionresults,maintain_pagenumber;
	/**
	 * Static and set only from a non-empty URL_LINK preference, so an empty preference keeps
	 * whatever value was last assigned.
	 */
	private static String URL;
	String guid;
	String flag;
	String strEngCode;
	/**
	 * Parsed with Integer.parseInt in onCreate, so a stored OffLineLimit must be a plain decimal
	 * integer such as "50".
	 */
	int offlineLimit;
	private static String NAMESPACE;
	/**
	 * Keys of each entry in the Result array of the questions reply; these fields are copied into
	 * the question table when master data is first stored.
	 */
	private static final String TAG_QUESTION_TYPE = "QuestionType";
	private static final String TAG_RESULT = "Result";
	private static final String TAG_ANSWER_TYPE = "AnswerType";
	private static final String TAG_QUESTION_CODE = "QuestionCode";
	private static final String TAG_QUESTION = "Question";
	private static final String TAG_SRNO = "SrNo";
	private static final String TAG_COMPONENTS = "Component";
	private static final String TAG_MANDATORY_VALUES = "Mandatory";
	private static final String TAG_DEFAULT_VALUE = "DefaultValue";

	protected String TAG = "PendingPM";
	SharedPreferences preferences;

	/**
	 * Each SOAP action is its method name prefixed with the same service path. The pending pair
	 * fetches one page of jobs, the sync pair fetches the list values, and the questions pair
	 * fetches the question set.
	 */
	private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
	private static String METHOD_NAME_PENDING = "GetPendingCall";

	private static String SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync";
	private static String METHOD_NAME_SYNC = "FnListValuesSync";

	private static String SOAP_QUESTIONS = "Synergy.ICRM/PMCompleted_IssuesAvailable";
	private static String METHOD_QUESTIONS = "PMCompleted_IssuesAvailable";

	LocationManager locationManager;
	String gps_option,sLongitude,sLatitude;
	/**
	 * Request code that ties the location permission request to onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_pending_pm_listview);
		FinishAllActivity.finishActivity.add(this);

		// Runtime permission requests exist from API 23; older versions grant manifest permissions
		// at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}
		
		// connection detector class
		cd = new ConnectionDetector(getApplicationContext());

		mListView = (ListView) findViewById(R.id.calllistview);
		utilities = new Utilities();
		// NAMESPACE is static and shared by every SoapObject built in LoadingProcess, so it has to
		// be set before the first fetch.
		NAMESPACE = utilities.getNameSpace();
		dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null,
				DatabaseHelper.DATABASE_VERSION);
		// pDB is opened before any LoadingProcess can run, because onPostExecute inserts through
		// it.
		pDB = new PendingDBAapter(this);
		pDB.open();
		// Open a database for pending pm table pending_calls
		sqliteDB = dbHelper.getReadableDatabase();

		first_stage_date = "";
		first_stage = "";

		previous = (Button) findViewById(R.id.button_Previous);

		rec = (TextView) findViewById(R.id.records);
		viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
		next = (Button) findViewById(R.id.button_Next);

		pageNo = (TextView) findViewById(R.id.text_Pno);
		nodisplay = (TextView) findViewById(R.id.norecord);
		Button refr = (Button) findViewById(R.id.ref);

		radioGroup = (RadioGroup) findViewById(R.id.radioToggle);
		radioBtn1 = (RadioButton) findViewById(R.id.radioButton1);
		radioBtn2 = (RadioButton) findViewById(R.id.radioButton2);
		mLayoutPendingForUpdate = (LinearLayout) findViewById(R.id.llPendingForUpdate);
		tvPendingForUpdate = (TextView) findViewById(R.id.tvNoOfPendingUpdate);

		syncDBAdapter = new SyncDBAdapter(this);
		syncDBAdapter.open();

		etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
		btnFilterRecords = (Button) findViewById(R.id.btnFilter);
		llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);

		// navigate back to MainMenu
		final Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		// The on-screen back button finishes with the same reverse slide that onBackPressed uses.
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String link = preferences.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase("")) {
			URL = link;
		}
		// get guid from preferences
		String storedGuid = preferences.getString("GUID", "");
		// The GUID is trimmed here; onResume later overwrites it without trimming.
		if (!storedGuid.equalsIgnoreCase("")) {
			guid = storedGuid.trim();
		}
		// get flag from preferences
		String storedFlag = preferences.getString("Flag", "");
		if (!storedFlag.equalsIgnoreCase("")) {
			flag = storedFlag.trim();
		}
		// get off line limit
		String limit = preferences.getString("OffLineLimit", "");
		if (!limit.equalsIgnoreCase("")) {
			offlineLimit = Integer.parseInt(limit);
		}

		// Only "Yes" makes showGPSDisabledAlertToUser open the GPS dialog; any other value,
		// including empty, skips it.
		gps_option = preferences.getString("GPS", "");

		// Compared with each row's engineer code on tap, to choose between the full five-option
		// menu and the two view-only options.
		strEngCode = preferences.getString("EngineerCode", "");

		// true means the filter panel is hidden: the next tap on btnFilterRecords shows it and
		// sets the flag to false.
		filter = true;

		// Page label saved by onPostExecute; when the preference is absent, the label falls back
		// to page "1".
		maintain_pagenumber=preferences.getString("maintain_pagenumber1", "");
		if((maintain_pagenumber==null)||(maintain_pagenumber.equals(""))){
			maintain_pagenumber="1";
		}

		// get list of device available location provider
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// check gps is enabled or not
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Runs on every create, and again in onResume whenever the GPS provider is still off.
			showGPSDisabledAlertToUser();
		}

		// Retrieve offline data from database and show in listview
		Cursor read = sqliteDB.rawQuery("Select * from pending_calls", null);
		// Every row of pending_calls is read here, not a single page. onPostExecute deletes all
		// rows before inserting a page, so the table holds only the last fetched page.
		try {
			if (read.getCount() > 0) {

				// Clear all array
				listDocketNumber.clear();
				listProductDescription.clear();
				listContactPerson.clear();
				listContactNumber.clear();
				listLastPMDate.clear();
				listCustomerName.clear();
				listJobDate.clear();
				listLatitude.clear();
				listLongitude.clear();
				listCallType.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();

				read.moveToFirst();
				// The label shows the saved page number, which matches the rows that page left in
				// the table.
				pageNo.setText(maintain_pagenumber);
				while (!read.isAfterLast()) {
					// TOTAL_CALLS and TOTAL_PAGES are rewritten on every row. All rows of a stored
					// page were inserted with the same totals, so the values from the last row
					// stand.
					String totCalls = read.getString(read
							.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read
							.getColumnIndex("TOTAL_PAGES"));

					rec.setText(totCalls);
					viewTotalPage.setText(totalPage);
					total_Pages = totalPage;
					totalCalls=totCalls;

					String ticks = read.getString(read
							.getColumnIndex("TICKET_NUMBER"));
					String bankings = read.getString(read
							.getColumnIndex("BANK_NAME"));
					String callsdates = read.getString(read
							.getColumnIndex("CALL_DATE"));
					String lats = read.getString(read
							.getColumnIndex("LATITUDE"));
					String longs = read.getString(read
							.getColumnIndex("LONGITUDE"));
					String call_type=read.getString(read.getColumnIndex("CALL_TYPE"));
					
					String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
					String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
					String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
					String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));

					String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
					String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
					String engineer = read.getString(read.getColumnIndex("ENGINEER"));
					
					listCallType.add(call_type);
					// put this offline data to string array
					listProductDescription.add(productDesc);
					listContactPerson.add(contactPerson);
					listContactNumber.add(contactNumber);
					listLastPMDate.add(lastPMDate);
					listDocketNumber.add(ticks);
					listCustomerName.add(bankings);
					listJobDate.add(callsdates);
					listLatitude.add(lats);
					listLongitude.add(longs);

					listProductCategory.add(prod_category);
					listEngineerCode.add(Eng_code);
					listEngineerName.add(engineer);
					
					// move to next record
					read.moveToNext();
				}
				// For PM..................................

				// initialize hashmap for listviewadapter
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

				// Builds one eight-key map per job, in cursor order; three stored jobs give three
				// maps.
				for (int i = 0; i < listDocketNumber.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_JOBDATE, listJobDate.get(i));
					map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
					map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
					map.put(LAST_PM_DATE, listLastPMDate.get(i));
					map.put(CONTACT_PERSON, listContactPerson.get(i));
					map.put(CONTACT_NUMBER, listContactNumber.get(i));
					map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
					map.put(ENGINEER_NAME, listEngineerName.get(i));
					dataList.add(map);
				}
				// initialize arraylistadapter for store arraylist information
				adapter = new PendingPMAdapter(this, dataList);
				// A new adapter replaces the old one on every fill, so the list always matches the
				// thirteen lists at that moment.
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			// no record in database
			else {
				// An empty table hides the list, shows the no-record view and sets the count label
				// to 0.
				mListView.setAdapter(null);
				nodisplay.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				rec.setText("0");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed even when reading a column throws.
			read.close();
		}

		// Shows the pending-update badge from tbl_save_jobs before any network work starts.
		showOfflineIcon();

		// A touch listener, not a check listener, drives the fetch. Returning true consumes the
		// event, so the button never toggles itself and is checked by code instead. A single
		// gesture delivers several touch events, but once the first one sets the button checked,
		// the rest skip the fetch.
		radioBtn1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Log.i(TAG, "radioBtn1 is checked");

				isInternetPresent = cd.isConnectingToInternet();

				// Check Online or offline
				if (isInternetPresent) {

					// Only a switch from the other job type fetches. The page resets to 1 and all
					// filters are cleared, so a new type never inherits the previous search.
					if (radioBtn1.isChecked() != true) {

						radioBtn1.setChecked(true);
						page_number = "1";
						pageNo.setText(page_number);

						fromDate = "";
						toDate = "";
						callType = "";
						field = "";
						wildCard = "";
						fieldText = "";
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							// Array order is fixed: guid, from date, to date, call type, field,
							// wild card, field text, page, job type. This matches params[0] to
							// params[8] in doInBackground.
							String[] searchValues = { guid, fromDate, toDate,
									callType, field, wildCard, fieldText, page_number,
									"MyJobs" };

							// Each switch starts a new task, whose reply replaces both the stored
							// table and the shown list.
							new LoadingProcess().execute(searchValues);
						} else {
							Toast toast = Toast
									.makeText(
											getApplicationContext(),
											"Please Check Your Network Connection",
											Toast.LENGTH_LONG);
							toast.show();
						}

					}
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Check Your Network Connection",
							Toast.LENGTH_LONG);
					toast.show();
				}

				return true;
			}

		});

		// Mirror of radioBtn1 for "AllJobs", with the same touch handling and the same reset to
		// page 1 with cleared filters.
		radioBtn2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {


				Log.i(TAG, "radioBtn2 is checked");

				isInternetPresent = cd.isConnectingToInternet();

				// Check Online or offline
				if (isInternetPresent) {
					if (radioBtn2.isChecked() != true) {
						radioBtn2.setChecked(true);
						page_number = "1";
						pageNo.setText(page_number);

						fromDate = "";
						toDate = "";
						callType = "";
						field = "";
						wildCard = "";
						fieldText = "";

						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							String[] searchValues = { guid, fromDate, toDate,
									callType, field, wildCard, fieldText, page_number,
									"AllJobs" };

							new LoadingProcess().execute(searchValues);
						} else {
							Toast toast = Toast
									.makeText(
											getApplicationContext(),
											"Please Check Your Network Connection",
											Toast.LENGTH_LONG);
							toast.show();
						}

					}
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Please Check Your Network Connection",
							Toast.LENGTH_LONG);
					toast.show();
				}

				return true;
			}

		});

		btnFilterRecords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// Alternates the panel: the panel is hidden while filter is true and shown while
				// filter is false.
				if (filter == false) {

					llFilterRecods.setVisibility(View.GONE);
					filter = true;

				} else if (filter == true) {
					llFilterRecods.setVisibility(View.VISIBLE);
					filter = false;
				}

			}
		});

		// Filters only the rows already stored, so it works offline and never calls the service.
		etFilterRecords.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {


				SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();

				Cursor read;

				// Blank or space-only text restores all stored rows. Otherwise BANK_NAME is
				// matched anywhere in the value, so typing "ab" binds the argument "%ab%".
				if (s.toString().trim().equals("")) {
					read = sqliteDB
							.rawQuery("Select * from pending_calls", null);
				} else {
					// The first argument true makes the query distinct, so identical rows appear
					// only once.
					read = sqliteDB.query(true, "pending_calls", null,
							"BANK_NAME LIKE ?", new String[] { "%"
									+ s.toString().trim() + "%" }, null, null,
							null, null);
				}
				try {
					if (read.getCount() > 0) {

						// Show listview of data
						nodisplay.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						// Clear all array
						listDocketNumber.clear();
						listProductDescription.clear();
						listContactPerson.clear();
						listContactNumber.clear();
						listLastPMDate.clear();
						listCustomerName.clear();
						listJobDate.clear();
						listLatitude.clear();
						listLongitude.clear();
						listCallType.clear();
						listProductCategory.clear();
						listEngineerCode.clear();
						listEngineerName.clear();

						read.moveToFirst();
						// The label keeps the last loaded page, because filtering never changes
						// which page is stored.
						pageNo.setText(maintain_pagenumber);
						while (!read.isAfterLast()) {

							String totCalls = read.getString(read
									.getColumnIndex("TOTAL_CALLS"));
							String totalPage = read.getString(read
									.getColumnIndex("TOTAL_PAGES"));
							// Unlike the other fills, the count label here shows how many rows
							// matched, not the server's total.
							rec.setText(Integer.toString(read.getCount()));
							viewTotalPage.setText(totalPage);
							total_Pages = totalPage;
							totalCalls=totCalls;

							String ticks = read.getString(read
									.getColumnIndex("TICKET_NUMBER"));
							String bankings = read.getString(read
									.getColumnIndex("BANK_NAME"));
							String callsdates = read.getString(read
									.getColumnIndex("CALL_DATE"));
							String lats = read.getString(read
									.getColumnIndex("LATITUDE"));
							String longs = read.getString(read
									.getColumnIndex("LONGITUDE"));
							String call_type=read.getString(read.getColumnIndex("CALL_TYPE"));

							String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
							String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
							String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
							String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));

							String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
							String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
							String engineer = read.getString(read.getColumnIndex("ENGINEER"));

							listCallType.add(call_type);
							// put this offline data to string array
							listProductDescription.add(productDesc);
							listContactPerson.add(contactPerson);
							listContactNumber.add(contactNumber);
							listLastPMDate.add(lastPMDate);
							listDocketNumber.add(ticks);
							listCustomerName.add(bankings);
							listJobDate.add(callsdates);
							listLatitude.add(lats);
							listLongitude.add(longs);

							listProductCategory.add(prod_category);
							listEngineerCode.add(Eng_code);
							listEngineerName.add(engineer);

							// move to next record
							read.moveToNext();
						}
						// For PM..................................

						// initialize hashmap for listviewadapter
						ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

						for (int i = 0; i < listDocketNumber.size(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(KEY_JOBDATE, listJobDate.get(i));
							map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
							map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
							map.put(LAST_PM_DATE, listLastPMDate.get(i));
							map.put(CONTACT_PERSON, listContactPerson.get(i));
							map.put(CONTACT_NUMBER, listContactNumber.get(i));
							map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
							map.put(ENGINEER_NAME, listEngineerName.get(i));

							dataList.add(map);
						}
						// initialize arraylistadapter for store arraylist information
						adapter = new PendingPMAdapter(PendingPM.this, dataList);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					// no record in database
					else {
						mListView.setAdapter(null);
						nodisplay.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						rec.setText("0");
					}
				} catch (SQLiteException sException) {
					sException.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// The cursor and this database handle are closed whether or not the fill
					// succeeded.
					read.close();
					sqliteDB.close();

				}
			}
		});

		// Our handler for received Intents
		/*----- Receiving notification from service ----------*/
		receiver = new BroadcastReceiver() {
			// Acts only when the updateDB extra equals "updateDB". It then re-checks the radio
			// button from JobList and reloads the rows whose PAGE_NUMBER equals the page label
			// text.
			public void onReceive(Context context, Intent intent) {

				String serviceReceiver = intent.getStringExtra("updateDB");

				Log.e(TAG, "BroadCast Receiver Called");

				if (serviceReceiver.equals("updateDB")) {

					// The saved job type decides which button shows as checked. setChecked here
					// starts no fetch, since fetches are started only from touch events.
					chkJobType = preferences.getString(
							"JobList", "");

					if (chkJobType.equals("MyJobs")) {
						radioBtn1.setChecked(true);
					} else if (chkJobType.equals("AllJobs")) {
						radioBtn2.setChecked(true);
					}

					SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
					Cursor read = sqliteDB
							.rawQuery("Select * from pending_calls where PAGE_NUMBER = '"
									+ pageNo.getText().toString().trim() + "'", null);
					// When no stored row has this page number, the list keeps whatever it already
					// shows.
					try {
						if (read.getCount() > 0) {
							// Clear all array
							listDocketNumber.clear();
							listProductDescription.clear();
							listContactPerson.clear();
							listContactNumber.clear();
							listLastPMDate.clear();
							listCustomerName.clear();
							listJobDate.clear();
							listLatitude.clear();
							listLongitude.clear();
							listCallType.clear();
							listProductCategory.clear();
							listEngineerCode.clear();
							listEngineerName.clear();

							read.moveToFirst();
							pageNo.setText(pageNo.getText().toString().trim());
							while (!read.isAfterLast()) {

								String totCalls = read.getString(read
										.getColumnIndex("TOTAL_CALLS"));
								String totalPage = read.getString(read
										.getColumnIndex("TOTAL_PAGES"));
								rec.setText(totCalls);
								viewTotalPage.setText(totalPage);
								total_Pages = totalPage;
								totalCalls=totCalls;

								String ticks = read.getString(read
										.getColumnIndex("TICKET_NUMBER"));
								String bankings = read.getString(read
										.getColumnIndex("BANK_NAME"));
								String callsdates = read.getString(read
										.getColumnIndex("CALL_DATE"));
								String lats = read.getString(read
										.getColumnIndex("LATITUDE"));
								String longs = read.getString(read
										.getColumnIndex("LONGITUDE"));
								String call_type=read.getString(read.getColumnIndex("CALL_TYPE"));


								String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
								String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
								String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
								String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));

								String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
								String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
								String engineer = read.getString(read.getColumnIndex("ENGINEER"));

								listCallType.add(call_type);
								// put this offline data to string array
								listProductDescription.add(productDesc);
								listContactPerson.add(contactPerson);
								listContactNumber.add(contactNumber);
								listLastPMDate.add(lastPMDate);
								listDocketNumber.add(ticks);
								listCustomerName.add(bankings);
								listJobDate.add(callsdates);
								listLatitude.add(lats);
								listLongitude.add(longs);

								listProductCategory.add(prod_category);
								listEngineerCode.add(Eng_code);
								listEngineerName.add(engineer);

								// move to next record
								read.moveToNext();
							}
							// For PM
							// initialize hashmap for listviewadapter
							ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

							for (int i = 0; i < listDocketNumber.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(KEY_JOBDATE, listJobDate.get(i));
								map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
								map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
								map.put(LAST_PM_DATE, listLastPMDate.get(i));
								map.put(CONTACT_PERSON, listContactPerson.get(i));
								map.put(CONTACT_NUMBER, listContactNumber.get(i));
								map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
								map.put(ENGINEER_NAME, listEngineerName.get(i));

								dataList.add(map);
							}

							adapter = new PendingPMAdapter(PendingPM.this,
									dataList);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						read.close();
						sqliteDB.close();
					}
					System.out
							.println("---------------------- Reciver Called ---------------------");
					showOfflineIcon();
				}
				// The badge is refreshed on every broadcast, whether or not the extra matched.
				showOfflineIcon();
			}
		};

		// next button to goto next page
		next.setOnClickListener(new OnClickListener() {
			// Asks the server for the following page with the current filter and job type. On page
			// 3 of 3, the next value 4 exceeds the total and only a toast appears.
			public void onClick(View v) {
				try {
					int n_pageno = Integer.parseInt(pageNo.getText().toString()
							.trim());

					n_pageno++;

					isInternetPresent = cd.isConnectingToInternet();
					// The total is parsed before the connectivity check, so a non-numeric label
					// ends in the NumberFormatException branch even when offline.
					int totalPage = Integer
							.parseInt((viewTotalPage.getText().toString()));

					// When neither radio button is checked, no request is sent.
					if (isInternetPresent) {
						if (n_pageno > totalPage) {

							Toast.makeText(getApplicationContext(),
									"Sorry! You cannot move further",
									Toast.LENGTH_SHORT).show();
						} else if (radioBtn1.isChecked() == true) {
							radioBtn1.setChecked(true);
							String[] searchValues = { guid, fromDate, toDate,
									callType, field, wildCard, fieldText,
									Integer.toString(n_pageno),"MyJobs" };

							new LoadingProcess().execute(searchValues);

						} else if (radioBtn2.isChecked() == true) {
							radioBtn2.setChecked(true);
							String[] searchValues = { guid, fromDate, toDate,
									callType, field, wildCard, fieldText,
									Integer.toString(n_pageno),"AllJobs" };

							new LoadingProcess().execute(searchValues);
						}
					}// online condition
					else {

						final AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingPM.this);
						altDialog.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);
						altDialog.setNeutralButton(
								"OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

									}

								});
						altDialog.show();

					}

				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// on clcik prevoius button to goto previous page
		previous.setOnClickListener(new OnClickListener() {

			// Goes back one page. On page 1 the candidate 0 fails the at-least-1 check and only a
			// toast appears.
			public void onClick(View v) {


				try {
					int t_pageno;
					int n_pageno = Integer.parseInt(pageNo.getText().toString()
							.trim());
					// t_pageno takes the decremented value, so page 5 gives 4.
					t_pageno = --n_pageno;

					if (t_pageno >= 1) {
						isInternetPresent = cd.isConnectingToInternet();
						// check network connection
						if (isInternetPresent) {
							if (radioBtn1.isChecked() == true) {
								radioBtn1.setChecked(true);
								String[] searchValues = { guid, fromDate, toDate,
										callType, field, wildCard, fieldText,
										Integer.toString(t_pageno),"MyJobs" };

								new LoadingProcess().execute(searchValues);

							} else if (radioBtn2.isChecked() == true) {
								radioBtn2.setChecked(true);
								String[] searchValues = { guid, fromDate, toDate,
										callType, field, wildCard, fieldText,
										Integer.toString(t_pageno),"AllJobs" };

								new LoadingProcess().execute(searchValues);
							}

						}// online condition

						else {

							final AlertDialog.Builder altDialog = new AlertDialog.Builder(
									PendingPM.this);
							altDialog.setMessage("Please Check Your Network Connection");
							altDialog.setCancelable(false);
							altDialog.setNeutralButton(
									"OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {

										}

									});
							altDialog.show();

						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Sorry! you cannot move further",
								Toast.LENGTH_LONG).show();
					}
				}// try block closed
				catch (NumberFormatException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// on click refresh button to reload the lisview only when online
		refr.setOnClickListener(new OnClickListener() {

			// Refetches page 1 with every filter cleared, but keeps the job type of the checked
			// button.
			public void onClick(View v) {


				try {

					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						if (radioBtn1.isChecked() == true) {

							radioBtn1.setChecked(true);

							// The array is built from empty literals, so the request does not
							// depend on clearing the fields first.
							String[] searchValues = { guid, "", "", "",
									"", "", "", "1" ,"MyJobs"};

							fromDate = "";
							toDate = "";
							callType = "";
							field = "";
							wildCard = "";
							fieldText = "";

							new LoadingProcess().execute(searchValues);

							// The toast appears as soon as the task starts, before the reply
							// arrives.
							Toast.makeText(getApplicationContext(), "List Updated",
									Toast.LENGTH_SHORT).show();

						} else if (radioBtn2.isChecked() == true) {
							radioBtn2.setChecked(true);

							String[] searchValues = { guid, "", "", "",
									"", "", "", "1" ,"AllJobs"};

							fromDate = "";
							toDate = "";
							callType = "";
							field = "";
							wildCard = "";
							fieldText = "";

							new LoadingProcess().execute(searchValues);

							Toast.makeText(getApplicationContext(), "List Updated",
									Toast.LENGTH_SHORT).show();

						}
					}// if block
					else {

						final AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingPM.this);
						altDialog.setMessage("Please Check Your Network Connection");
						altDialog.setCancelable(false);
						altDialog.setNeutralButton(
								"OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

									}

								});
						altDialog.show();

					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		
		// on item click show the options dialog of the selected job
				mListView.setOnItemClickListener(new OnItemClickListener() {
					// Set on each tap from the location provider and from connectivity, and only
					// written to standard output.
					String sTraceUsing, networkStatus;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						try {
							
							// Rows assigned to the logged-in engineer get the five-option menu,
							// guarded by the closed-call check. Rows of other engineers get only
							// the two view options.
							if (listEngineerCode.get(position).equals(strEngCode)) 
							{

								final CharSequence[] items = {
										"PM Completed",
										"Upload Image",
										"Acknowledgement",
										"Job Details",
										"Previous PM" };

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										PendingPM.this);

								alertDialogBuilder.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													final int item) {
												
												// Location is read only when one of the two location
												// permissions is granted. The GPS fix is used before
												// the network fix, and when both last fixes are
												// null, sLatitude and sLongitude keep their previous
												// values.
												if (ActivityCompat.checkSelfPermission(PendingPM.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PendingPM.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

													Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
													Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

													if (locationGPS != null) {
														sTraceUsing = "GPS";
														System.out.println("Trace Using " + sTraceUsing);

														sLatitude = Double.toString(locationGPS.getLatitude());
														sLongitude = Double.toString(locationGPS.getLongitude());

													} else if (location != null) {
														sTraceUsing = "Network";
														System.out.println("Trace Using " + sTraceUsing);

														sLatitude = Double.toString(location.getLatitude());
														sLongitude = Double.toString(location.getLongitude());
													}
												}

												// csTime is the device time plus the DATE offset,
												// formatted as month name, day, year and 12-hour
												// time with AM/PM. An offset of 60000 shifts the
												// shown time one minute ahead.
												Date d = new Date();

												SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
												gotDateMills = preferences.getLong("DATE", 0);
												Date d1 = new Date(d.getTime()+gotDateMills);
												CharSequence gotdate = DateFormat.format("MMMM d, yyyy hh:mm:ss a", d1.getTime());
												csTime = gotdate.toString();

												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent)
												{
													networkStatus = "Online";
													System.out.println("Network Statussss "+ networkStatus);
												}
												else
												{
													networkStatus = "Offline";
													System.out.println("Network Statussss "+ networkStatus);
												}


												// A ticket whose stored STAGE is 'Call Rejected' or
												// 'Call Closed' blocks every option of this menu,
												// including the view options, with a single message.
												Cursor readPMClosed = sqliteDB.rawQuery("Select * from pending_calls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[] { String.valueOf(listDocketNumber.get(position)) });
												int countCloseCancel = readPMClosed.getCount();
												// Closed right after counting, since only the count
												// is needed.
												readPMClosed.close();

												if (countCloseCancel > 0) {

													final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
													altDialog.setMessage("This Call already Completed!");
													altDialog.setCancelable(false);
													altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,int which) {
															dialog.dismiss();

														}
													});
													altDialog.show();

												} else {

													// The reference comparison works because each
													// element is compared with the same array slot, so
													// it selects by index exactly like item == 0.
													if (items[item] == items[0]) 
													{

														// The close screen receives the ticket, page,
														// customer name, job date and product category, plus
														// a marker saying the close is a PM close.
														Intent in = new Intent(PendingPM.this,
																ClosePendingJob.class);
														in.putExtra("ticketNo", listDocketNumber.get(position));
														in.putExtra("pageno",
																pageNo.getText()
																		.toString()
																		.trim());
														in.putExtra("atmID",
																listCustomerName
																		.get(position));
														
														in.putExtra("JobDate",listJobDate.get(position));
														in.putExtra("ProdCategory", listProductCategory.get(position));
														in.putExtra("Callclose", "PMCallClose");
														
														startActivity(in);
														overridePendingTransition(
																R.anim.slide_in_right,
																R.anim.slide_out_left);
														// Only this option cancels the menu explicitly; for
														// the other choices, the list dialog dismisses
														// itself after the tap.
														dialog.cancel();

													} 
													else if (items[item] == items[1]) 
													{

														// FileAttach and CaptureSignature both get the
														// ticket, the page and the marker "Pending";
														// FileAttach also gets the customer name.
														Intent in = new Intent(PendingPM.this,
																FileAttach.class);
														in.putExtra("ticketNo", listDocketNumber.get(position));
														in.putExtra("atmID", listCustomerName.get(position));
														in.putExtra("pageno", pageNo.getText().toString().trim());
														in.putExtra("PagesFrom", "Pending");
														startActivity(in);
														overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
													} else if (items[item] == items[2]) 
													{
														// The acknowledgement screen opens whether online or
														// offline; the connectivity result is not consulted.
														isInternetPresent = cd.isConnectingToInternet();
														

														Intent in = new Intent(PendingPM.this,
																CaptureSignature.class);
														in.putExtra("ticketNo", listDocketNumber.get(position));
														in.putExtra("pageno", pageNo.getText().toString().trim());
														in.putExtra("PagesFrom", "Pending");
														startActivity(in);
														overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

													} else if (items[item] == items[3]) 
													{
														isInternetPresent = cd.isConnectingToInternet();
														// Job details and previous-PM history need the
														// server, so an offline tap gets an alert instead.
														if (isInternetPresent) {
															Intent in = new Intent(PendingPM.this,
																	JobDetails.class);
															in.putExtra("ticketNo",
																	listDocketNumber
																			.get(position));
															startActivity(in);

															overridePendingTransition(
																	R.anim.slide_in_right,
																	R.anim.slide_out_left);

														} else {

															final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
															altDialog.setMessage("Please Check Your Network Connection");
															altDialog.setCancelable(false);
															altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog,int which) {

																		}

																	});
															altDialog.show();

														}
													}else if(items[item] == items[4]) 
													{
														
														isInternetPresent = cd.isConnectingToInternet();
														if (isInternetPresent) {
															// History is requested for this ticket with the type
															// "PM".
															Intent in = new Intent(PendingPM.this,
																	PreviousPMHistory.class);
															in.putExtra("ticketNo", listDocketNumber.get(position));
															in.putExtra("PreviousJobHistory", "PM");
															
															startActivity(in);
															overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
														
														} else {

															final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
															altDialog.setMessage("Please Check Your Network Connection");
															altDialog.setCancelable(false);
															altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog,int which) {

																		}

																	});
															altDialog.show();

														}
														
													}
												}
											}

										});

								AlertDialog alert = alertDialogBuilder.create();
								alert.show();
							} else 
							{

								// No closed-stage check is made here, since these options only
								// view data.
								final CharSequence[] items = { "Jobs Details", "Previous PM"};

								AlertDialog.Builder alertAlljobs = new AlertDialog.Builder(
										PendingPM.this);
								alertAlljobs.setItems(
										items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// do the work for selected item
												if (items[which] == items[0]) 
												{
													isInternetPresent = cd.isConnectingToInternet();
													if (isInternetPresent) 
													{
														Intent in = new Intent(PendingPM.this,
																JobDetails.class);
														in.putExtra("ticketNo",
																listDocketNumber
																		.get(position));
														startActivity(in);

														overridePendingTransition(
																R.anim.slide_in_right,
																R.anim.slide_out_left);

													}
													else 
													{

														final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
														altDialog.setMessage("Please Check Your Network Connection");
														altDialog.setCancelable(false);
														altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) 
																	{

																	}

																});
														altDialog.show();

													}
													
												} 
												else if (items[which] == items[1]) {
													isInternetPresent = cd.isConnectingToInternet();
													if (isInternetPresent) {
														Intent in = new Intent(PendingPM.this,
																PreviousPMHistory.class);
														in.putExtra("ticketNo", listDocketNumber.get(position));
														in.putExtra("PreviousJobHistory", "PM");
														
														startActivity(in);
														overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
													
													} else {

														final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
														altDialog.setMessage("Please Check Your Network Connection");
														altDialog.setCancelable(false);
														altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) {

																	}

																});
														altDialog.show();

													}
												}

											}

										});

								AlertDialog alert = alertAlljobs
										.create();
								alert.show();

							}

						} catch (ArrayIndexOutOfBoundsException ae) {
							ae.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
		
		
		// Opens the filter screen for a result, passing the current page and job type; the chosen
		// criteria come back through onActivityResult.
		final Button search_ATM = (Button) findViewById(R.id.search_ATM);
		search_ATM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					if (radioBtn1.isChecked() == true) {
						radioBtn1.setChecked(true);
						chkJobType = "MyJobs";
					} else if (radioBtn2.isChecked() == true) {
						radioBtn2.setChecked(true);
						chkJobType = "AllJobs";

					}

					Intent toSearchATM = new Intent(PendingPM.this,
							PendingPMFilteration.class);
					toSearchATM.putExtra("pageno", pageNo.getText()
							.toString().trim());
					toSearchATM.putExtra("JobType", chkJobType);
					
					startActivityForResult(toSearchATM, STATIC_INTEGER_VALUE);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
					altDialog.setMessage("Please Check Your Network Connection");
					altDialog.setCancelable(false);
					altDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {

								}
							});
					altDialog.show();
				}

			}
		});


		// Starts the location update service on every create, using the URL and GUID read above,
		// so those must already be loaded.
		Intent in = new Intent(this, UpdateEngineerLocation.class);
		in.putExtra("URLService", URL);
		in.putExtra("service_guid", guid);
		startService(in);
		
	}// end of onCreate

	/**
	 * Closes the shared database only when pDB was created, then closes the sync adapter.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (pDB != null) {
			pDB.close();
			sqliteDB.close();
		}
		syncDBAdapter.close();

	}// end of onDestroy

	@Override
	public void onBackPressed() {
		// Finishes with the reverse slide animation, matching the on-screen back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (progressDialog1 != null) {
			progressDialog1.dismiss();
		}

	}// end of onPause

	/**
	 * Opens GPSDialog as a new task, and only when the GPS preference is "Yes".
	 */
	private void showGPSDisabledAlertToUser() {

		if (gps_option.equals("Yes")) {
			Intent in = new Intent(this, GPSDialog.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
		}
	}

	/**
	 * Requests fine location whenever it is missing; the request is made whether or not a
	 * rationale should be shown.
	 */
	private void MultiplePermissions() 
	{
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) 
		{
			if (permissionsNeeded.size() > 0) 
			{
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			ActivityCompat.requestPermissions(PendingPM.this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Adds the permission to the list whenever it is not granted. Returns false only when it is
	 * missing and no rationale should be shown. A granted permission gives true with nothing
	 * added; a missing one with a rationale gives true and is added.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) 
	{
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
	 * The map starts at GRANTED, so an interrupted request with empty arrays leaves the activity
	 * open. An explicit denial shows a toast and finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) 
		{
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: 
				{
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
						Toast.makeText(PendingPM.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
						finish();
					} 
					break;
				}	
			
			default: 
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Rechecked on every resume, so returning with GPS still off opens the dialog again.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);


		// URL and GUID are reread on every resume; as in onCreate, empty preferences keep the
		// current values.
		String link = preferences.getString("URL_LINK", "");
		if (!link.equalsIgnoreCase("")) {
			URL = link;
		}
		String storedGuid = preferences.getString("GUID", "");
		if (!storedGuid.equalsIgnoreCase("")) {
			guid = storedGuid;
		}

		chkJobType = preferences.getString(
				"JobList", "");


		// reload() first shows the stored rows for the current page label, so the list is filled
		// before any fetch below returns.
		reload();

		
		// When the changed flag is set, page 1 is fetched with cleared filters and the saved job
		// type. The flag is reset only after the fetch starts, so an offline resume tries again
		// next time.
		Boolean changed = preferences.getBoolean("changed", false);

		if (changed == true) {

			page_number = "1";
			pageNo.setText(page_number);

			fromDate = "";
			toDate = "";
			callType = "";
			field = "";
			wildCard = "";
			fieldText = "";


			// chkJobType is empty when JobList was never saved, and is then sent as an empty job
			// type.
			String[] searchValues = { guid, fromDate, toDate, callType,
					field, wildCard, fieldText, page_number,chkJobType };

			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new LoadingProcess().execute(searchValues);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("changed", false);
				editor.commit();

			} else {

				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server, please check your internet connection",
						Toast.LENGTH_LONG).show();
			}
		}

		// search values passed in the starting intent
		if (getIntent().hasExtra("fromPendingSearch")) {
			// Runs the search carried by the launching intent. The label first shows the passed
			// page, but page "1" is requested, and onPostExecute then sets the label to 1.
			System.out.println("Search Page From Pending Calls");

			page_number = getIntent().getStringExtra("pageno");
			// The job type comes from the saved preference, not from the intent.
			chkJobType = preferences.getString("JobList", "");

			pageNo.setText(page_number);

			fromDate = getIntent().getStringExtra("fromDatePendingCalls");
			toDate = getIntent().getStringExtra("toDatePendingCalls");
			callType = getIntent().getStringExtra("callTypePendingCalls");
			field = getIntent().getStringExtra("fieldPendingCalls");
			wildCard = getIntent().getStringExtra("wildCardPendingCalls");
			fieldText = getIntent().getStringExtra("fieldTextPendingCalls");


			String[] searchValues = { guid, fromDate, toDate, callType,
					field, wildCard, fieldText, "1",chkJobType };

			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new LoadingProcess().execute(searchValues);
				// Searched once: a later resume keeps the user's page, which reload() shows.
				getIntent().removeExtra("fromPendingSearch");
			} else {

				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server, please check your internet connection",
						Toast.LENGTH_LONG).show();
			}
		}

		showOfflineIcon();
	}// end of resume

	/**
	 * Only a RESULT_OK reply to request code 111 starts a search; the badge refresh at the end
	 * runs for every result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case STATIC_INTEGER_VALUE:

				if (resultCode == Activity.RESULT_OK) 
				{
						System.out.println("Search Page From Pending Calls");
	
						// As with the intent search, the label shows the returned page only until
						// page 1 is loaded. When offline, the label keeps that returned page.
						page_number = data.getStringExtra("pageno");
						pageNo.setText(page_number);
	
						fromDate = data.getStringExtra("fromDatePendingCalls");
						toDate = data.getStringExtra("toDatePendingCalls");
						callType = data.getStringExtra("callTypePendingCalls");
						field = data.getStringExtra("fieldPendingCalls");
						wildCard = data.getStringExtra("wildCardPendingCalls");
						fieldText = data.getStringExtra("fieldTextPendingCalls");
	
						
						// The filter screen returns a job type, which overrides the checked button
						// for this search.
						chkJobType=data.getStringExtra("JobType");
	
						String[] searchValues = { guid, fromDate, toDate, callType,
								field, wildCard, fieldText, "1",chkJobType};
						
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							new LoadingProcess().execute(searchValues);
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Sorry, we couldn't connect to server, please check your internet connection",
									Toast.LENGTH_LONG).show();
						}
						
					}
				break;
		}// switch closed
		showOfflineIcon();
	}// end of onActivityResult

	/**
	 * Fetches one page on a worker thread. pageNumber and job_type keep params[7] and params[8]
	 * for use in onPostExecute.
	 */
	class LoadingProcess extends AsyncTask<String, String, String> {

		String pageNumber;
		String job_type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The user cannot cancel this dialog, so it stays until onPostExecute dismisses
				// it.
				globalProgressDialog = new ProgressDialog(PendingPM.this);
				globalProgressDialog.setMessage("Please wait...");
				globalProgressDialog.setCancelable(false);
				globalProgressDialog.setIndeterminate(true);
				globalProgressDialog.show();
				globalProgressDialog.setMax(100);
			} catch (WindowManager.BadTokenException e) {
				// If the window is already gone, show throws BadTokenException; the dialog is then
				// dismissed and the fetch continues without it.
				e.printStackTrace();
				globalProgressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
				globalProgressDialog.dismiss();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// st stays null when building or sending the request throws. onPostExecute then falls
			// into its catch blocks and reaches its final dismiss.
			String st = null;
			try {

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_PENDING);
				request.addProperty("guid", params[0]);
				request.addProperty("CallDtFrom", params[1]);
				request.addProperty("CallDtTo", params[2]);
				request.addProperty("callType", params[3]);
				request.addProperty("Field", params[4]);
				request.addProperty("WildCard", params[5]);
				request.addProperty("FieldText", params[6]);
				request.addProperty("PageNo", params[7]);
				request.addProperty("JobType",params[8]);
				
				pageNumber = params[7];
				job_type = params[8];
				Log.i("Pending Jobs refersh", "Job list type = " + job_type);
				
				Connection con = new Connection();
				// The reply string is parsed as JSON in onPostExecute, where the literal "Timeout"
				// gets a retry toast.
				st = con.checkprogress(request, SOAP_ACTION_PENDING, URL);

			} catch (Exception e) {
				e.printStackTrace();
			} finally
			{
				// load the list values and questions when they are not stored yet
				try {
					// List values and questions are requested only while field_table is empty,
					// even when the pending call failed. Their raw replies wait in results and
					// Questionresults for onPostExecute.
					Cursor readFlag = sqliteDB.rawQuery("Select * from field_table", null);
					if (readFlag.getCount() <= 0)
					{
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SYNC);
						Connection con = new Connection();
						results = con.checkprogress(request, SOAP_ACTION_SYNC, URL);
						
						SoapObject requestQuestion = new SoapObject(NAMESPACE, METHOD_QUESTIONS);
						requestQuestion.addProperty("guid", guid);
						requestQuestion.addProperty("SrNo","");
						Connection con1 = new Connection();
						Questionresults = con1.checkprogress(requestQuestion,SOAP_QUESTIONS, URL);
					}
					readFlag.close();
				} 
				catch (TimeoutException e) 
				{
					e.printStackTrace();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply is parsed before any UI change, so an unparsable reply leaves both the
				// list and the table untouched.
				JSONObject jobj = new JSONObject(result);		
				
				// The list is made visible for any parsed reply; the "No Records to Display"
				// branch hides it again.
				nodisplay.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				// A successful response carries MyPendingList, Result and NoOfPages. A response
				// with none of MyPendingList or Exception changes nothing except the offline
				// badge and the dialog.
				if (jobj.has("MyPendingList")) {
					// The label takes the requested page only after a successful reply, so paging
					// that fails offline or on an error never moves it.
					pageNo.setText(pageNumber);
					
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(PendingPM.this);
					SharedPreferences.Editor editor = preferences.edit();
					// Saved so onCreate can restore the page label on the next launch; the field is
					// what the text filter shows.
					editor.putString("maintain_pagenumber1", pageNo.getText().toString().trim());
					maintain_pagenumber = pageNo.getText().toString().trim();
					editor.commit();

					// The paging buttons are enabled here; page bounds are checked in their click
					// handlers rather than by disabling the buttons.
					previous.setEnabled(true);
					next.setEnabled(true);

					listDocketNumber.clear();
					listProductDescription.clear();
					listContactPerson.clear();
					listContactNumber.clear();
					listLastPMDate.clear();
					listCustomerName.clear();
					listJobDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listCallType.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					JSONArray pending = jobj.getJSONArray("MyPendingList");
					String gotResult = jobj.getString("Result");
					String gotTotalPage = jobj.getString("NoOfPages");

					// getString throws JSONException for a missing key, which aborts this step
					// before the DELETE below, so the stored page survives a malformed entry.
					for (int i = 0; i < pending.length(); i++) 
					{
						JSONObject c = pending.getJSONObject(i);

						String ticketNo = c.getString("TicketNo");
						listDocketNumber.add(ticketNo);

						String account = c.getString("Account");
						listCustomerName.add(account);

						String callDate = c.getString("CallDate");
						listJobDate.add(callDate);

						String lat = c.getString("Latitude");
						listLatitude.add(lat);

						String lon = c.getString("Longitude");
						listLongitude.add(lon);
						
						String call_type=c.getString("CallType");
						listCallType.add(call_type);
						
						String contactPerson = c.getString("ContactPerson");
						listContactPerson.add(contactPerson);
						
						String productDesc = c.getString("ProductDescription");
						listProductDescription.add(productDesc);
						
						String contactNumber = c.getString("ContactNo");
						listContactNumber.add(contactNumber);
						
						String lastPMDate = c.getString("LastPMDate");
						listLastPMDate.add(lastPMDate);
						
						String prod_category = c.getString("ProductCategory");
						listProductCategory.add(prod_category);
						
						String Eng_code = c.getString("EngineerCode");
						listEngineerCode.add(Eng_code);
						
						String engineer = c.getString("Engineer");
						listEngineerName.add(engineer);
					}

					// null db
					sqliteDB.execSQL("DELETE FROM pending_calls");

					// insert information into database
					for (int i = 0; i < listDocketNumber.size(); i++) {

						// Every row is stamped with the page number, the GUID and the same
						// gotResult and gotTotalPage values. Since the DELETE just before this
						// loop empties the whole table, the table then holds only this page.
						pDB.insertPMCalls(pageNumber, guid, listDocketNumber
								.get(i), listCustomerName.get(i), listJobDate
								.get(i), listLatitude.get(i), listLongitude
								.get(i), gotResult, gotTotalPage, listCallType
								.get(i),listProductDescription.get(i),listContactPerson.get(i),listContactNumber.get(i),listLastPMDate.get(i),listProductCategory.get(i),listEngineerCode.get(i),listEngineerName.get(i));
					}
					
					// The lists are cleared and refilled from the table, so the screen shows
					// exactly what was stored for pageNumber.
					listDocketNumber.clear();
					listProductDescription.clear();
					listContactPerson.clear();
					listContactNumber.clear();
					listLastPMDate.clear();
					listCustomerName.clear();
					listJobDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listCallType.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					// Show data of the loaded page in Listview
					Cursor read = sqliteDB.rawQuery("Select * from pending_calls where PAGE_NUMBER = '"
									+ pageNumber + "'", null);

					// Reads only the rows of the loaded page; since the table was just rebuilt,
					// that is every row.
					read.moveToFirst();
					while (!read.isAfterLast()) {

						String totCalls = read.getString(read
								.getColumnIndex("TOTAL_CALLS"));
						String totalPage = read.getString(read
								.getColumnIndex("TOTAL_PAGES"));
						rec.setText(totCalls);
						viewTotalPage.setText(totalPage);
						total_Pages = totalPage;
						totalCalls=totCalls;

						String ticks = read.getString(read
								.getColumnIndex("TICKET_NUMBER"));
						String bankings = read.getString(read
								.getColumnIndex("BANK_NAME"));
						String callsdates = read.getString(read
								.getColumnIndex("CALL_DATE"));
						String lats = read.getString(read
								.getColumnIndex("LATITUDE"));
						String longs = read.getString(read
								.getColumnIndex("LONGITUDE"));
						String call_type=read.getString(read.getColumnIndex("CALL_TYPE"));

						String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
						String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
						String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
						String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));

						String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
						String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
						String engineer = read.getString(read.getColumnIndex("ENGINEER"));

						listCallType.add(call_type);
						// put this offline data to string array
						listProductDescription.add(productDesc);
						listContactPerson.add(contactPerson);
						listContactNumber.add(contactNumber);
						listLastPMDate.add(lastPMDate);
						listDocketNumber.add(ticks);
						listCustomerName.add(bankings);
						listJobDate.add(callsdates);
						listLatitude.add(lats);
						listLongitude.add(longs);

						listProductCategory.add(prod_category);
						listEngineerCode.add(Eng_code);
						listEngineerName.add(engineer);

						// move to next record
						read.moveToNext();
					}
					read.close();

					ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

					for (int k = 0; k < listDocketNumber.size(); k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(KEY_JOBDATE, listJobDate.get(k));
						map.put(KEY_CUSTOMER_NAME, listCustomerName.get(k));
						map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(k));
						map.put(LAST_PM_DATE, listLastPMDate.get(k));
						map.put(CONTACT_PERSON, listContactPerson.get(k));
						map.put(CONTACT_NUMBER, listContactNumber.get(k));
						map.put(PRODUCT_DESCRIPTION, listProductDescription.get(k));
						map.put(ENGINEER_NAME, listEngineerName.get(k));
						dataList.add(map);
					}// for
					adapter = new PendingPMAdapter(PendingPM.this,
							dataList);
					mListView.setAdapter(adapter);

					adapter.notifyDataSetChanged();

					// The type used for this fetch is saved as JobList, so reload(), onResume and
					// the receiver later re-check the same button.
					chkJobType = job_type;
					
					if (chkJobType.equals("MyJobs")) {
						Log.i(TAG, "radioBtn1 is checked");
						radioBtn1.setChecked(true);
						
						SharedPreferences.Editor jobListEditor = preferences.edit();
						jobListEditor.putString("JobList", "MyJobs");
						jobListEditor.commit();
						
					} else if (chkJobType.equals("AllJobs")) {
						Log.i(TAG, "radioBtn2 is checked");
						radioBtn2.setChecked(true);
						
						SharedPreferences.Editor jobListEditor = preferences.edit();
						jobListEditor.putString("JobList", "AllJobs");
						jobListEditor.commit();
					}

					// Master data is parsed here only while field_table is still empty, using the
					// replies fetched in doInBackground.
					Cursor read1 = sqliteDB.rawQuery("Select * from field_table", null);
					if (read1.getCount() <= 0) 
					{
						try 
						{
							JSONObject jobject = new JSONObject(results);

							// getJSONArray throws JSONException when a key is missing, which lands
							// in the branch that shows the raw results text in a toast.
							JSONArray subMaster = jobject.getJSONArray("SubMaster");
							JSONArray fields = jobject.getJSONArray("FieldMaster");
							JSONObject obj1 = new JSONObject(Questionresults);
							JSONArray readValue1 = obj1.getJSONArray(TAG_RESULT);

							if (jobject.has("SubMaster")) {
								// Both the sync table and the question table are emptied before
								// inserting, so earlier rows are replaced rather than appended to.
								syncDBAdapter.deleteSyncTable();
								syncDBAdapter.deleteAllQuestions();

								// SubMaster entries supply Key, Subval and Def; FieldMaster
								// entries supply FieldID, Value and Def.
								for (int k = 0; k < subMaster.length(); k++) {

									JSONObject readSync = subMaster
											.getJSONObject(k);
									syncDBAdapter.insertRecords(
											readSync.getString("Key"),
											readSync.getString("Subval"),
											readSync.getString("Def"));
								}

								for (int j = 0; j < fields.length(); j++) {

									JSONObject readField = fields
											.getJSONObject(j);
									syncDBAdapter.insertFields(
											readField.getString("FieldID"),
											readField.getString("Value"),
											readField.getString("Def"));
								}

								for (int i = 0; i < readValue1.length(); i++) {
									JSONObject c = readValue1.getJSONObject(i);

									Log.i("TAG_MANDATORY_VALUES",
											"TAG_MANDATORY_VALUES "
													+ c.getString(TAG_MANDATORY_VALUES));

									syncDBAdapter.insertIntoAllQuestions(
											c.getString(TAG_SRNO),
											c.getString(TAG_QUESTION_CODE),
											c.getString(TAG_QUESTION),
											c.getString(TAG_ANSWER_TYPE),
											c.getString(TAG_MANDATORY_VALUES),
											c.getString(TAG_DEFAULT_VALUE),
											c.getString(TAG_QUESTION_TYPE));
								}
							}
							// The dialog is dismissed on each branch of the master-data step.
							if (globalProgressDialog.isShowing()) 
							{
								globalProgressDialog.dismiss();
							}	
						} 
						catch (JSONException e) 
						{
							if (globalProgressDialog.isShowing()) 
							{
								globalProgressDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(),
									results, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							if (globalProgressDialog.isShowing()) 
							{
								globalProgressDialog.dismiss();
							}
						}
					} 
					else 
					{
						if (globalProgressDialog.isShowing()) {
							globalProgressDialog.dismiss();
						}
					}
				} 
				else if (jobj.has("Exception")) 
				{

					// Server-side errors are handled three ways: an invalid session logs out, "No
					// Records to Display" empties both the list and the table, and any other
					// message is shown as it is.
					if (globalProgressDialog.isShowing()) {
						globalProgressDialog.dismiss();
					}
					String exceptionMessage = jobj.getString("Exception");
					Log.i("PM", "Exception " + exceptionMessage);

					if (exceptionMessage.equals("Invalid Session")) {
						final AlertDialog.Builder altDialog = new AlertDialog.Builder(
								PendingPM.this);

						altDialog.setMessage(exceptionMessage);
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										// OK sends the user to login with the activity stack
										// cleared, stops the sync, attachment and location
										// services, and erases the stored GUID.
										Intent intent = new Intent(
												getApplicationContext(),
												LoginActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("finishingallact", "yes");
										startActivity(intent);

										stopService(new Intent(PendingPM.this,
												SyncService.class));

										stopService(new Intent(PendingPM.this,
												AttachmentSendingService.class));

										stopService(new Intent(PendingPM.this,
												UpdateEngineerLocation.class));

										finish();

										SharedPreferences preferences = PreferenceManager
												.getDefaultSharedPreferences(PendingPM.this);
										SharedPreferences.Editor editor = preferences.edit();
										// With an empty GUID, onCreate leaves guid unset on the
										// next launch and onResume leaves it unchanged.
										editor.putString("GUID", "");
										editor.commit();

									}

								});
						altDialog.show();

					} 
					else if (exceptionMessage.equals("No Records to Display")) 
					{
						if (globalProgressDialog.isShowing()) 
						{
							globalProgressDialog.dismiss();
						}
						
						// The table is emptied as well, so a later reload or launch does not show
						// the previous page.
						mListView.setAdapter(null);
						nodisplay.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						rec.setText("0");
						
						// A fresh helper replaces dbHelper, and its writable database is closed
						// right after the delete.
						dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null,DatabaseHelper.DATABASE_VERSION);
						SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
						sqliteDB.execSQL("DELETE FROM pending_calls");
						sqliteDB.close();
						
						// The requested type is still saved as JobList, so an empty page keeps its
						// radio button checked.
						chkJobType = job_type;
						
						if (chkJobType.equals("MyJobs")) 
						{
							Log.i(TAG, "radioBtn1 is checked");
							radioBtn1.setChecked(true);
							
							SharedPreferences.Editor jobListEditor = preferences.edit();
							jobListEditor.putString("JobList", "MyJobs");
							jobListEditor.commit();
							
						} 
						else if (chkJobType.equals("AllJobs")) 
						{
							Log.i(TAG, "radioBtn2 is checked");
							radioBtn2.setChecked(true);
							
							SharedPreferences.Editor jobListEditor = preferences.edit();
							jobListEditor.putString("JobList", "AllJobs");
							jobListEditor.commit();
						}
						
					} else {
						if (globalProgressDialog.isShowing()) {
							globalProgressDialog.dismiss();
						}
						
						// Any other server message is shown word for word in a dialog whose OK
						// button does nothing further.
						final AlertDialog.Builder altDialog = new AlertDialog.Builder(PendingPM.this);
						altDialog.setMessage(exceptionMessage);
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {

									}

								});
						altDialog.show();
					}
				}

				showOfflineIcon();

			} catch (JSONException e) {
				if (globalProgressDialog.isShowing()) 
				{
					globalProgressDialog.dismiss();
				}
				
				e.printStackTrace();

				// A reply that is the plain text "Timeout" fails parsing and gets a retry toast;
				// any other unparsable reply only dismisses the dialog.
				if (result.equals("Timeout")) 
				{
					Toast.makeText(PendingPM.this, "Timeout, Please Retry",
							Toast.LENGTH_SHORT).show();
				}
			} 
			catch (NullPointerException ne) 
			{
				ne.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// A null reply, or one with neither MyPendingList nor Exception, still has the dialog
			// showing here.
			if (globalProgressDialog.isShowing()) {
				globalProgressDialog.dismiss();
			}
		} 
	}

	/**
	 * Declared false, but onCreate sets it to true before any tap, so the first tap on the filter
	 * button shows the panel.
	 */
	Boolean filter = false;

	/**
	 * Counts the rows in tbl_save_jobs and shows that number on the badge, or hides the badge when
	 * the count is 0; three saved jobs show "3".
	 */
	private void showOfflineIcon() {
		// Only a hint to the runtime; nothing below depends on it.
		System.gc();
		Log.i(TAG, "showOfflineIcon() called");
		int countCloseCancel = 0;
		Cursor readSiteClose = null;
		try
		{
			// Each call replaces dbHelper with a new helper and closes the database that helper
			// opened.
			dbHelper = new DatabaseHelper(getApplicationContext(), "Siemens", null,DatabaseHelper.DATABASE_VERSION);
			SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
			// Count(*) always returns one row, so moveToFirst and getInt(0) read the count. A
			// missing table throws SQLiteException and the badge keeps its current state.
			readSiteClose = sqliteDB.rawQuery("SELECT Count(*) FROM tbl_save_jobs",null);
			readSiteClose.moveToFirst();

			countCloseCancel = readSiteClose.getInt(0);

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
		catch (SQLiteException sE) 
		{
			sE.printStackTrace();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}// end of showOfflineIcon()

	// receives the update notifications of the sync and attachment services
	BroadcastReceiver receiver;

	/**
	 * Registers for both service actions on start and unregisters in onStop, so updates arrive
	 * only while the screen is started.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.obnedor.icrmmanager.SyncService.REQUEST_PROCESSED"));

		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.obnedor.icrmmanager.AttachmentSendingService.REQUEST_PROCESSED"));

		Log.e(TAG, "Receiver Registered Successfully!");
	}

	@Override
	protected void onStop() {

		super.onStop();

		// One unregister call covers both filters registered in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

		Log.e(TAG, "Receiver Unregistered Successfully!");
	}


	/**
	 * Rebuilds the list from the stored rows whose PAGE_NUMBER equals the page label. When none
	 * match, the thirteen lists keep their earlier contents and the adapter is rebuilt from them.
	 */
	public void reload() {
		System.out.println("Offline mode page no = "
				+ pageNo.getText().toString().trim());
		try {
			SQLiteDatabase readableDb = dbHelper.getReadableDatabase();
			Cursor read = readableDb
					.rawQuery("Select * from pending_calls where PAGE_NUMBER = '"
									+ pageNo.getText().toString().trim() + "'",
							null);
			// moveToFirst on an empty cursor returns false, and the count check that follows skips
			// the loop.
			read.moveToFirst();
			System.out.println("Offline mode");
			if (read.getCount() > 0) {

				// Clear all array
				listDocketNumber.clear();
				listProductDescription.clear();
				listContactPerson.clear();
				listContactNumber.clear();
				listLastPMDate.clear();
				listCustomerName.clear();
				listJobDate.clear();
				listLatitude.clear();
				listLongitude.clear();
				listCallType.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();

				while (!read.isAfterLast()) 
				{
					String totCalls = read.getString(read
							.getColumnIndex("TOTAL_CALLS"));
					String totalPage = read.getString(read
							.getColumnIndex("TOTAL_PAGES"));
					rec.setText(totCalls);
					viewTotalPage.setText(totalPage);
					total_Pages = totalPage;
					totalCalls=totCalls;

					String ticks = read.getString(read
							.getColumnIndex("TICKET_NUMBER"));
					String bankings = read.getString(read
							.getColumnIndex("BANK_NAME"));
					String callsdates = read.getString(read
							.getColumnIndex("CALL_DATE"));
					String lats = read.getString(read
							.getColumnIndex("LATITUDE"));
					String longs = read.getString(read
							.getColumnIndex("LONGITUDE"));
					String call_type=read.getString(read.getColumnIndex("CALL_TYPE"));

					String productDesc = read.getString(read.getColumnIndex("PRODUCT"));
					String contactPerson = read.getString(read.getColumnIndex("CONTACT_PERSON"));
					String contactNumber = read.getString(read.getColumnIndex("CONTACT_NUMBER"));
					String lastPMDate = read.getString(read.getColumnIndex("LAST_PM_DATE"));

					String prod_category = read.getString(read.getColumnIndex("PRODUCT_CATEGORY"));
					String Eng_code = read.getString(read.getColumnIndex("ENG_CODE"));
					String engineer = read.getString(read.getColumnIndex("ENGINEER"));

					listCallType.add(call_type);
					// put this offline data to string array
					listProductDescription.add(productDesc);
					listContactPerson.add(contactPerson);
					listContactNumber.add(contactNumber);
					listLastPMDate.add(lastPMDate);
					listDocketNumber.add(ticks);
					listCustomerName.add(bankings);
					listJobDate.add(callsdates);
					listLatitude.add(lats);
					listLongitude.add(longs);

					listProductCategory.add(prod_category);
					listEngineerCode.add(Eng_code);
					listEngineerName.add(engineer);

					// move to next record
					read.moveToNext();
				}
			}// if eof reading data query
			read.close();

			// For PM..................................

			// initialize hashmap for listviewadapter
			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < listDocketNumber.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_JOBDATE, listJobDate.get(i));
				map.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
				map.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
				map.put(LAST_PM_DATE, listLastPMDate.get(i));
				map.put(CONTACT_PERSON, listContactPerson.get(i));
				map.put(CONTACT_NUMBER, listContactNumber.get(i));
				map.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
				map.put(ENGINEER_NAME, listEngineerName.get(i));
				dataList.add(map);
			}
			// initialize arraylistadapter for store arraylist information
			adapter = new PendingPMAdapter(PendingPM.this, dataList);
			// Set the ArrayAdapter as the ListView's adapter.
			mListView.setAdapter(adapter);

			adapter.notifyDataSetChanged();

			// The radio buttons follow the JobList preference; the same value is written back, so
			// the preference itself does not change.
			chkJobType = preferences.getString("JobList", "");
			
			if (chkJobType.equals("MyJobs")) 
			{
				Log.i(TAG, "radioBtn1 is checked");
				radioBtn1.setChecked(true);
				
				SharedPreferences.Editor jobListEditor = preferences.edit();
				jobListEditor.putString("JobList", "MyJobs");
				jobListEditor.commit();
				
			} else if (chkJobType.equals("AllJobs")) 
			{
				Log.i(TAG, "radioBtn2 is checked");
				radioBtn2.setChecked(true);
				
				SharedPreferences.Editor jobListEditor = preferences.edit();
				jobListEditor.putString("JobList", "AllJobs");
				jobListEditor.commit();
			}
			
			readableDb.close();
		} catch (Exception e) {
			// Any failure here, including a missing column, is only printed.
			System.out.println("SQLite Db Exception " + e);
		}
	}

}
