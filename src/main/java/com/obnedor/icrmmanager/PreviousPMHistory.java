/*
 * Shows up to ten earlier jobs or PM visits for one docket and lets the user open any of them in
 * JobDetails. onCreate reads the docket number and a PM/job switch from the launching intent, and
 * the service URL and session guid from default preferences. It then binds ten rows of views and
 * starts PreviousHistoryLoadingProcess. That task shows a progress dialog, calls the
 * GetPreviousCallHistory SOAP method off the main thread, splits the JSON reply's Result string
 * into rows and fields, and fills all rows in one setTextForTextview call, using "-" for absent
 * rows. The "-" placeholder is state shared with MyTouchListener: the task underlines every docket
 * that is not "-", and a tap opens details only for those, while an "Invalid Session" reply clears
 * the stored guid and returns to the login screen.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PreviousPMHistory extends Activity {
	/**
	 * Log tag used by the parsing code in onPostExecute to trace the raw history string and its
	 * row count.
	 */
	String TAG = "PreviousPMHistory";
	SQLiteDatabase sqliteDB;
	DatabaseHelper dbHelper;
	/**
	 * Built first from the application context and then rebuilt from the activity near the end of
	 * onCreate; the later instance is the one commanIntent checks before opening a docket.
	 */
	ConnectionDetector mInternetConnectionDetector;
	
	/**
	 * docketno comes from the "ticketNo" extra and is sent as SrNo; checkActivity picks both the
	 * header text and the CallType sent to the service; guid is the session value from preferences
	 * sent as "guid".
	 */
	String docketno,checkActivity,guid;
	/**
	 * Static, so it is shared by every instance of this screen and holds whatever the most recent
	 * onCreate read from the "URL_LINK" preference, which is an empty string if that key was never
	 * stored.
	 */
	private static String URL;
	/**
	 * SOAP action and method name for the history call; the namespace comes from
	 * Utilities.NAMESPACE when the request is built in doInBackground.
	 */
	private static String SOAP_ACTION1 = "Synergy.ICRM/GetPreviousCallHistory";
	private static String METHOD_NAME1 = "GetPreviousCallHistory";
	
	TextView tvHeaderHistory;
	/**
	 * Ten history rows, each with a docket number, job date, close date and engineer name view;
	 * all forty are written together by setTextForTextview.
	 */
	TextView tvPreviousHistoryOneDocketNumber,tvPreviousHistoryOneCloseDate,tvPreviousHistoryOneEngineerName,tvPreviousHistoryTwoDocketNumber,tvPreviousHistoryTwoCloseDate,tvPreviousHistoryTwoEngineerName,tvPreviousHistoryThreeDocketNumber,tvPreviousHistoryThreeCloseDate,tvPreviousHistoryThreeEngineerName,tvPreviousHistoryFourDocketNumber,tvPreviousHistoryFiveDocketNumber,tvPreviousHistorySixDocketNumber,tvPreviousHistorySevenDocketNumber,tvPreviousHistoryEightDocketNumber,tvPreviousHistoryNineDocketNumber,tvPreviousHistoryTenDocketNumber;
	TextView tvPreviousHistoryFourCloseDate,tvPreviousHistoryFiveCloseDate,tvPreviousHistorySixCloseDate,tvPreviousHistorySevenCloseDate,tvPreviousHistoryEightCloseDate,tvPreviousHistoryNineCloseDate,tvPreviousHistoryTenCloseDate;
	TextView tvPreviousHistoryFourEngineerName,tvPreviousHistoryFiveEngineerName,tvPreviousHistorySixEngineerName,tvPreviousHistorySevenEngineerName,tvPreviousHistoryEightEngineerName,tvPreviousHistoryNineEngineerName,tvPreviousHistoryTenEngineerName;
	TextView tvPreviousHistoryOneJobDate,tvPreviousHistoryTwoJobDate,tvPreviousHistoryThreeJobDate,tvPreviousHistoryFourJobDate,tvPreviousHistoryFiveJobDate,tvPreviousHistorySixJobDate,tvPreviousHistorySevenJobDate,tvPreviousHistoryEightJobDate,tvPreviousHistoryNineJobDate,tvPreviousHistoryTenJobDate;
	
	/**
	 * Created and shown in onPreExecute, then dismissed at the end of onPostExecute, from the OK
	 * button of alert and the generic error dialog, and in onDestroy.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Tappable containers for the ten rows; their ids are the cases MyTouchListener switches on to
	 * find which docket view to read.
	 */
	LinearLayout llPreviousHistoryDocketNumberOne,llPreviousHistoryDocketNumberTwo,llPreviousHistoryDocketNumberThree,llPreviousHistoryDocketNumberFour;
	LinearLayout llPreviousHistoryDocketNumberFive,llPreviousHistoryDocketNumberSix,llPreviousHistoryDocketNumberSeven,llPreviousHistoryDocketNumberEight,llPreviousHistoryDocketNumberNine,llPreviousHistoryDocketNumberTen;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previous_pm);
		// The helper is opened with the DatabaseHelper.DATABASE_VERSION constant; onDestroy closes
		// it, which ends the readable database obtained on the next line.
		dbHelper=new DatabaseHelper(PreviousPMHistory.this, "Siemens", null, DatabaseHelper.DATABASE_VERSION);
        sqliteDB=dbHelper.getReadableDatabase();
		// The launching intent must carry "ticketNo" (the docket to look up) and
		// "PreviousJobHistory" (the mode string); both are read here and used by the background
		// task.
		Bundle b=getIntent().getExtras();
		docketno=b.getString("ticketNo");
		checkActivity=b.getString("PreviousJobHistory");
		tvHeaderHistory=(TextView)findViewById(R.id.tvHeaderHistory);
		// The comparison is exact and case-sensitive: only "PM" gives the PM header, and any other
		// value, such as "pm" or "Job", gives the jobs header. doInBackground makes the same test
		// to choose CallType, so the header always matches what was requested.
		if (checkActivity.equals("PM")) {
			tvHeaderHistory.setText("Previous PM");
		}else{
			tvHeaderHistory.setText("Previous Jobs");
		}
		
		// The back button closes this screen with a left-to-right slide, the reverse of the slide
		// commanIntent uses when opening a docket.
		Button btnNavigateBack=(Button)findViewById(R.id.btn_navigate_back);
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		
		mInternetConnectionDetector = new ConnectionDetector(getApplicationContext());
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      	// Both values default to an empty string. The "GUID" key is the same one cleared when the
      	// service reports an invalid session, so a later screen reading it gets the empty default.
      	URL = sharedPreferences.getString("URL_LINK", "");
      	guid = sharedPreferences.getString("GUID","");
		
		// Binds the docket and close date views; the id suffixes differ ("...DocketNumberValues"
		// versus "...CloseDate"), so any layout rename must be matched here.
		tvPreviousHistoryOneDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryOneDocketNumberValues) ;
		tvPreviousHistoryOneCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryOneCloseDate);
		tvPreviousHistoryTwoDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryTwoDocketNumberValues) ;
		tvPreviousHistoryTwoCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryTwoCloseDate);
		tvPreviousHistoryThreeDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryThreeDocketNumberValues) ;
		tvPreviousHistoryThreeCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryThreeCloseDate);
		tvPreviousHistoryFourDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryFourDocketNumberValues) ;
		tvPreviousHistoryFiveDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryFiveDocketNumberValues) ;
		tvPreviousHistorySixDocketNumber=(TextView)findViewById(R.id.tvPreviousHistorySixDocketNumberValues) ;
		tvPreviousHistorySevenDocketNumber=(TextView)findViewById(R.id.tvPreviousHistorySevenDocketNumberValues) ;
		tvPreviousHistoryEightDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryEightDocketNumberValues) ;
		tvPreviousHistoryNineDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryNineDocketNumberValues) ;
		tvPreviousHistoryTenDocketNumber=(TextView)findViewById(R.id.tvPreviousHistoryTenDocketNumberValues) ;
		
		
		tvPreviousHistoryFourCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryFourCloseDate) ;
		tvPreviousHistoryFiveCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryFiveCloseDate) ;
		tvPreviousHistorySixCloseDate=(TextView)findViewById(R.id.tvPreviousHistorySixCloseDate) ;
		tvPreviousHistorySevenCloseDate=(TextView)findViewById(R.id.tvPreviousHistorySevenCloseDate) ;
		tvPreviousHistoryEightCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryEightCloseDate) ;
		tvPreviousHistoryNineCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryNineCloseDate) ;
		tvPreviousHistoryTenCloseDate=(TextView)findViewById(R.id.tvPreviousHistoryTenCloseDate) ;
		
		// Engineer name views for rows one to ten, in row order.
		tvPreviousHistoryOneEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryOneEngineerNameValues);
		tvPreviousHistoryTwoEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryTwoEngineerNameValues);
		tvPreviousHistoryThreeEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryThreeEngineerNameValues);
		tvPreviousHistoryFourEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryFourEngineerNameValues);
		tvPreviousHistoryFiveEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryFiveEngineerNameValues);
		tvPreviousHistorySixEngineerName=(TextView)findViewById(R.id.tvPreviousHistorySixEngineerNameValues);
		tvPreviousHistorySevenEngineerName=(TextView)findViewById(R.id.tvPreviousHistorySevenEngineerNameValues);
		tvPreviousHistoryEightEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryEightEngineerNameValues);
		tvPreviousHistoryNineEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryNineEngineerNameValues);
		tvPreviousHistoryTenEngineerName=(TextView)findViewById(R.id.tvPreviousHistoryTenEngineerNameValues);
		
		
		// Job date views for rows one to ten; setTextForTextview fills these last, after the other
		// three fields of every row.
		tvPreviousHistoryOneJobDate=(TextView)findViewById(R.id.tvPreviousHistoryOneJobDateValue);
		tvPreviousHistoryTwoJobDate=(TextView)findViewById(R.id.tvPreviousHistoryTwoJobDateValue);
		tvPreviousHistoryThreeJobDate=(TextView)findViewById(R.id.tvPreviousHistoryThreeJobDateValue);
		tvPreviousHistoryFourJobDate=(TextView)findViewById(R.id.tvPreviousHistoryFourJobDateValue);
		tvPreviousHistoryFiveJobDate=(TextView)findViewById(R.id.tvPreviousHistoryFiveJobDateValue);
		tvPreviousHistorySixJobDate=(TextView)findViewById(R.id.tvPreviousHistorySixJobDateValue);
		tvPreviousHistorySevenJobDate=(TextView)findViewById(R.id.tvPreviousHistorySevenJobDateValue);
		tvPreviousHistoryEightJobDate=(TextView)findViewById(R.id.tvPreviousHistoryEightJobDateValue);
		tvPreviousHistoryNineJobDate=(TextView)findViewById(R.id.tvPreviousHistoryNineJobDateValue);
		tvPreviousHistoryTenJobDate=(TextView)findViewById(R.id.tvPreviousHistoryTenJobDateValue);
		
		
		
		// Row containers that receive touches; each id must also appear as a case in
		// MyTouchListener or taps on that row do nothing.
		llPreviousHistoryDocketNumberOne=(LinearLayout)findViewById(R.id.llPreviousHistoryOneDocketNumberValues);
		llPreviousHistoryDocketNumberTwo=(LinearLayout)findViewById(R.id.llPreviousHistoryTwoDocketNumberValues);
		llPreviousHistoryDocketNumberThree=(LinearLayout)findViewById(R.id.llPreviousHistoryThreeDocketNumberValues);
		llPreviousHistoryDocketNumberFour=(LinearLayout)findViewById(R.id.llPreviousHistoryFourDocketNumberValues);
		llPreviousHistoryDocketNumberFive=(LinearLayout)findViewById(R.id.llPreviousHistoryFiveDocketNumberValues);
		llPreviousHistoryDocketNumberSix=(LinearLayout)findViewById(R.id.llPreviousHistorySixDocketNumberValues);
		llPreviousHistoryDocketNumberSeven=(LinearLayout)findViewById(R.id.llPreviousHistorySevenDocketNumberValues);
		llPreviousHistoryDocketNumberEight=(LinearLayout)findViewById(R.id.llPreviousHistoryEightDocketNumberValues);
		llPreviousHistoryDocketNumberNine=(LinearLayout)findViewById(R.id.llPreviousHistoryNineDocketNumberValues);
		llPreviousHistoryDocketNumberTen=(LinearLayout)findViewById(R.id.llPreviousHistoryTenDocketNumberValues);
		
		
		
		 
		 // A single listener instance serves all ten rows and tells them apart by view id.
		 MyTouchListener myTouchListener = new MyTouchListener();
		 // The task is started before the touch listeners are attached. Its onPostExecute is
		 // posted to the main thread and cannot run until onCreate has returned, so the row text
		 // is filled only after every listener is in place.
		 new PreviousHistoryLoadingProcess().execute();
		 // Replaces the detector created above with one built from the activity context; this is
		 // the instance commanIntent uses.
		 mInternetConnectionDetector = new ConnectionDetector(this);
		 llPreviousHistoryDocketNumberOne.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberTwo.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberThree.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberFour.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberFive.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberSix.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberSeven.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberEight.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberNine.setOnTouchListener(myTouchListener);
		 llPreviousHistoryDocketNumberTen.setOnTouchListener(myTouchListener);
		 
		
	}
	
	/**
	 * Turns a press on a row into either opening that row's docket or a "No Data Found" alert. The
	 * decision rests only on the docket text that onPostExecute wrote.
	 */
	public class MyTouchListener implements View.OnTouchListener {

	      /**
	       * Acts on ACTION_DOWN only, so details open as soon as a finger touches the row rather
	       * than on release. Returning true for every event, including moves and ups, makes the
	       * row consume the whole gesture.
	       */
	      public boolean onTouch(View view, MotionEvent motionEvent) {
	          if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
	        	  switch (view.getId()) 
					{
						// Case order does not matter; each case reads the docket view of the row
						// whose container id matched.
						case R.id.llPreviousHistoryEightDocketNumberValues:
							{
								// "-" is the placeholder onPostExecute writes for rows with no
								// data. The test trims the text, but the value handed to
								// commanIntent is the untrimmed text.
								if (!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-")) {
									commanIntent(tvPreviousHistoryEightDocketNumber.getText().toString());
								}else{
									alert("No Data Found");
								}
							}
							break;
							
						// Row five: same rule, a docket other than "-" is opened and "-" gives the
						// alert.
						case R.id.llPreviousHistoryFiveDocketNumberValues:
							{
							if (!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistoryFiveDocketNumber.getText().toString());
							}else{
								alert("No Data Found");
							}
						}
						
							break;
							
						// Row four, same rule as the other rows.
						case R.id.llPreviousHistoryFourDocketNumberValues:
							{
							if (!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistoryFourDocketNumber.getText().toString());
						}else{
							alert("No Data Found");
						}
						}
							
						break;
							
						
						// Row nine, same rule as the other rows.
						case R.id.llPreviousHistoryNineDocketNumberValues:
							{
							if (!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistoryNineDocketNumber.getText().toString());
						}else{
							alert("No Data Found");
						}
						}
							
						break;
						
						// Row one. This is the only row whose blank text is turned into "-" by the
						// finally block in onPostExecute, so a blank first row shows the alert
						// instead of being opened.
						case R.id.llPreviousHistoryOneDocketNumberValues:
							{
						if (!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-")) {
							commanIntent(tvPreviousHistoryOneDocketNumber.getText().toString());
						}else{
							alert("No Data Found");
						}
						}
						
							break;
						
						// Row seven, same rule as the other rows.
						case R.id.llPreviousHistorySevenDocketNumberValues:
							{
						if (!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-")) {
							commanIntent(tvPreviousHistorySevenDocketNumber.getText().toString());
						}
						else{
							alert("No Data Found");
						}
						}
						break;
						
						// Row six, same rule as the other rows.
						case R.id.llPreviousHistorySixDocketNumberValues:

							{
							if (!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistorySixDocketNumber.getText().toString());
							}
							else{
								alert("No Data Found");
							}
							}
							
							
							break;
						// Row ten, the last row the layout offers; history beyond ten rows is
						// never shown.
						case R.id.llPreviousHistoryTenDocketNumberValues:

							{
							if (!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistoryTenDocketNumber.getText().toString());
							}else{
								alert("No Data Found");
							}
							}
							
						
							break;
						// Row three, same rule as the other rows.
						case R.id.llPreviousHistoryThreeDocketNumberValues:

							{
							if (!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-")) {

								commanIntent(tvPreviousHistoryThreeDocketNumber.getText().toString());
							}
							else{
								alert("No Data Found");
							}
							}
							
							break;
						
						// Row two, same rule as the other rows.
						case R.id.llPreviousHistoryTwoDocketNumberValues:

							{
							if (!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-")) {
								commanIntent(tvPreviousHistoryTwoDocketNumber.getText().toString());
							}else{
								alert("No Data Found");
							}
							}
						
							break;
					
				}

	          }
	          // Consumes every touch event on the rows, whether or not a docket was opened.
	          return true;
	      }
	}
	
	/**
	 * Fills the ten history rows with the given values
	 * @param tvPreviousHistoryOneDocketNumberPass
	 * @param tvPreviousHistoryOneJobDatePass
	 * @param tvPreviousHistoryOneCloseDatePass
	 * @param tvPreviousHistoryOneEngineerNamePass
	 * @param tvPreviousHistoryTwoDocketNumberPass
	 * @param tvPreviousHistoryTwoJobDatePass
	 * @param tvPreviousHistoryTwoCloseDatePass
	 * @param tvPreviousHistoryTwoEngineerNamePass
	 * @param tvPreviousHistoryThreeDocketNumberPass
	 * @param tvPreviousHistoryThreeJobDatePass
	 * @param tvPreviousHistoryThreeCloseDatePass
	 * @param tvPreviousHistoryThreeEngineerNamePass
	 * @param tvPreviousHistoryFourDocketNumberPass
	 * @param tvPreviousHistoryFourJobDatePass
	 * @param tvPreviousHistoryFourCloseDatePass
	 * @param tvPreviousHistoryFourEngineerNamePass
	 * @param tvPreviousHistoryFiveDocketNumberPass
	 * @param tvPreviousHistoryFiveJobDatePass
	 * @param tvPreviousHistoryFiveCloseDatePass
	 * @param tvPreviousHistoryFiveEngineerNamePass
	 * @param tvPreviousHistorySixDocketNumberPass
	 * @param tvPreviousHistorySixJobDatePass
	 * @param tvPreviousHistorySixCloseDatePass
	 * @param tvPreviousHistorySixEngineerNamePass
	 * @param tvPreviousHistorySevenDocketNumberPass
	 * @param tvPreviousHistorySevenJobDatePass
	 * @param tvPreviousHistorySevenCloseDatePass
	 * @param tvPreviousHistorySevenEngineerNamePass
	 * @param tvPreviousHistoryEightDocketNumberPass
	 * @param tvPreviousHistoryEightJobDatePass
	 * @param tvPreviousHistoryEightCloesDatePass
	 * @param tvPreviousHistoryEightEngineerNamePass
	 * @param tvPreviousHistoryNineDocketNumberPass
	 * @param tvPreviousHistoryNineJobDatePass
	 * @param tvPreviousHistoryNineCloseDatePass
	 * @param tvPreviousHistoryNineEngineerNamePass
	 * @param tvPreviousHistoryTenDocketNumberPass
	 * @param tvPreviousHistoryTenJobDatePass
	 * @param tvPreviousHistoryTenCloseDatePass
	 * @param tvPreviousHistoryTenEngineerNamePass
	 */
	private void setTextForTextview(String tvPreviousHistoryOneDocketNumberPass,String tvPreviousHistoryOneJobDatePass,String tvPreviousHistoryOneCloseDatePass,String tvPreviousHistoryOneEngineerNamePass,String tvPreviousHistoryTwoDocketNumberPass,String tvPreviousHistoryTwoJobDatePass,String tvPreviousHistoryTwoCloseDatePass,String tvPreviousHistoryTwoEngineerNamePass,String tvPreviousHistoryThreeDocketNumberPass,String tvPreviousHistoryThreeJobDatePass,String tvPreviousHistoryThreeCloseDatePass,String tvPreviousHistoryThreeEngineerNamePass,String tvPreviousHistoryFourDocketNumberPass,String tvPreviousHistoryFourJobDatePass,String tvPreviousHistoryFourCloseDatePass,String tvPreviousHistoryFourEngineerNamePass,String tvPreviousHistoryFiveDocketNumberPass,String tvPreviousHistoryFiveJobDatePass,String tvPreviousHistoryFiveCloseDatePass,String tvPreviousHistoryFiveEngineerNamePass,String tvPreviousHistorySixDocketNumberPass,String tvPreviousHistorySixJobDatePass,String tvPreviousHistorySixCloseDatePass,String tvPreviousHistorySixEngineerNamePass,String tvPreviousHistorySevenDocketNumberPass,String tvPreviousHistorySevenJobDatePass,String tvPreviousHistorySevenCloseDatePass,String tvPreviousHistorySevenEngineerNamePass,String tvPreviousHistoryEightDocketNumberPass,String tvPreviousHistoryEightJobDatePass,String tvPreviousHistoryEightCloesDatePass,String tvPreviousHistoryEightEngineerNamePass,String tvPreviousHistoryNineDocketNumberPass,String tvPreviousHistoryNineJobDatePass,String tvPreviousHistoryNineCloseDatePass,String tvPreviousHistoryNineEngineerNamePass,String tvPreviousHistoryTenDocketNumberPass,String tvPreviousHistoryTenJobDatePass,String tvPreviousHistoryTenCloseDatePass,String tvPreviousHistoryTenEngineerNamePass) {
		// Parameters arrive four per row in the order docket, job date, close date, engineer name,
		// matching the field order inside each '^'-separated row of the service reply. The body
		// sets the docket, close date and engineer name for each row first and the job dates
		// afterwards.
		tvPreviousHistoryOneDocketNumber.setText(tvPreviousHistoryOneDocketNumberPass);
		tvPreviousHistoryOneCloseDate.setText(tvPreviousHistoryOneCloseDatePass);
		tvPreviousHistoryOneEngineerName.setText(tvPreviousHistoryOneEngineerNamePass);
		
		tvPreviousHistoryTwoDocketNumber.setText(tvPreviousHistoryTwoDocketNumberPass);
		tvPreviousHistoryTwoCloseDate.setText(tvPreviousHistoryTwoCloseDatePass);
		tvPreviousHistoryTwoEngineerName.setText(tvPreviousHistoryTwoEngineerNamePass);
		
		tvPreviousHistoryThreeDocketNumber.setText(tvPreviousHistoryThreeDocketNumberPass);
		tvPreviousHistoryThreeCloseDate.setText(tvPreviousHistoryThreeCloseDatePass);
		tvPreviousHistoryThreeEngineerName.setText(tvPreviousHistoryThreeEngineerNamePass);
		
		tvPreviousHistoryFourDocketNumber.setText(tvPreviousHistoryFourDocketNumberPass);
		tvPreviousHistoryFourCloseDate.setText(tvPreviousHistoryFourCloseDatePass);
		tvPreviousHistoryFourEngineerName.setText(tvPreviousHistoryFourEngineerNamePass);
		
		tvPreviousHistoryFiveDocketNumber.setText(tvPreviousHistoryFiveDocketNumberPass);
		tvPreviousHistoryFiveCloseDate.setText(tvPreviousHistoryFiveCloseDatePass);
		tvPreviousHistoryFiveEngineerName.setText(tvPreviousHistoryFiveEngineerNamePass);
		
		tvPreviousHistorySixDocketNumber.setText(tvPreviousHistorySixDocketNumberPass);
		tvPreviousHistorySixCloseDate.setText(tvPreviousHistorySixCloseDatePass);
		tvPreviousHistorySixEngineerName.setText(tvPreviousHistorySixEngineerNamePass);
		
		tvPreviousHistorySevenDocketNumber.setText(tvPreviousHistorySevenDocketNumberPass);
		tvPreviousHistorySevenCloseDate.setText(tvPreviousHistorySevenCloseDatePass);
		tvPreviousHistorySevenEngineerName.setText(tvPreviousHistorySevenEngineerNamePass);
		
		tvPreviousHistoryEightDocketNumber.setText(tvPreviousHistoryEightDocketNumberPass);
		tvPreviousHistoryEightCloseDate.setText(tvPreviousHistoryEightCloesDatePass);
		tvPreviousHistoryEightEngineerName.setText(tvPreviousHistoryEightEngineerNamePass);
		
		tvPreviousHistoryNineDocketNumber.setText(tvPreviousHistoryNineDocketNumberPass);
		tvPreviousHistoryNineCloseDate.setText(tvPreviousHistoryNineCloseDatePass);
		tvPreviousHistoryNineEngineerName.setText(tvPreviousHistoryNineEngineerNamePass);
		
		tvPreviousHistoryTenDocketNumber.setText(tvPreviousHistoryTenDocketNumberPass);
		tvPreviousHistoryTenCloseDate.setText(tvPreviousHistoryTenCloseDatePass);
		tvPreviousHistoryTenEngineerName.setText(tvPreviousHistoryTenEngineerNamePass);
		
		
		// Job dates for all ten rows are set here, after the other three fields of every row.
		tvPreviousHistoryOneJobDate.setText(tvPreviousHistoryOneJobDatePass);
		tvPreviousHistoryTwoJobDate.setText(tvPreviousHistoryTwoJobDatePass);
		tvPreviousHistoryThreeJobDate.setText(tvPreviousHistoryThreeJobDatePass);
		tvPreviousHistoryFourJobDate.setText(tvPreviousHistoryFourJobDatePass);
		tvPreviousHistoryFiveJobDate.setText(tvPreviousHistoryFiveJobDatePass);
		tvPreviousHistorySixJobDate.setText(tvPreviousHistorySixJobDatePass);
		tvPreviousHistorySevenJobDate.setText(tvPreviousHistorySevenJobDatePass);
		tvPreviousHistoryEightJobDate.setText(tvPreviousHistoryEightJobDatePass);
		tvPreviousHistoryNineJobDate.setText(tvPreviousHistoryNineJobDatePass);
		tvPreviousHistoryTenJobDate.setText(tvPreviousHistoryTenJobDatePass);
		
		
		
	}
	
	
	/**
	 * This is for displaying Alerts
	 * @param message
	 */
    public void alert(String message) {
		// The dialog cannot be dismissed with the back button or an outside tap, so the user must
		// press OK.
		AlertDialog.Builder altDialogue=new AlertDialog.Builder(PreviousPMHistory.this);
		altDialogue.setMessage(message);
		altDialogue.setCancelable(false);
		altDialogue.setNeutralButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Besides closing this alert, OK also dismisses the loading dialog held in
				// progressDialog.
				progressDialog.dismiss();
			}
		});
		altDialogue.show();   
	}
    
    /**
     * Opens the details screen for one docket, but only when the detector reports a connection.
     * Otherwise it shows a short toast and stays on this screen.
     */
    public void commanIntent(String docketid) {
		if (mInternetConnectionDetector.isConnectingToInternet()) {
			Intent i= new Intent(PreviousPMHistory.this,JobDetails.class);
			// Uses the same "ticketNo" extra key this screen reads its own docket from in
			// onCreate.
			i.putExtra("ticketNo", docketid);
			startActivity(i);
			// Right-to-left slide for going forward, the opposite of the back button's transition.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
			Toast.makeText(this, "Please Check Your Network Connection", Toast.LENGTH_SHORT).show();
		}
	}
	
    
    /**
     * Loads the history off the main thread: onPreExecute shows the loading dialog, doInBackground
     * makes the SOAP call and returns the raw response string, and onPostExecute parses it and
     * fills the rows on the main thread.
     */
    class PreviousHistoryLoadingProcess extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is assigned before show() is called, so even if show() throws
			// BadTokenException because the window is no longer attached, progressDialog still
			// refers to a dialog that later code dismisses.
			try {
				progressDialog = new ProgressDialog(PreviousPMHistory.this);
				progressDialog.setMessage("Fetching Job Details...");
				// Non-cancelable and indeterminate: the user waits with no progress figure until
				// onPostExecute or an error dialog dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}  catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building the request or the call throws. onPostExecute then fails to
			// parse it, the catch logs the error and the rows keep their layout text.
			String result = null;
			try {
				SoapObject request = new SoapObject(Utilities.NAMESPACE,  METHOD_NAME1);
				// Three properties are sent: the session guid from preferences, the docket number
				// from the intent as SrNo, and the call type.
				request.addProperty("guid",guid );
				request.addProperty("SrNo", docketno);
				// CallType follows checkActivity, as the header does.
				request.addProperty("CallType",checkActivity.equals("PM") ? "PM" : "Job");
				Connection con=new Connection();
				// Connection.checkprogress posts the request to the URL read from preferences; its
				// returned string is what onPostExecute parses as JSON.
				result=con.checkprogress(request, SOAP_ACTION1, URL);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply with "Result" is handled first. A reply with only "Exception" shows an
				// error dialog. A reply with neither key sets no text, and only the finally block
				// runs.
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Result")) {
					// rows are separated by '~', fields within a row by '^'
					String getWholeHistoryLog=jobj.getString("Result");
					// The pattern is escaped, as split takes a regex. Without a limit, trailing
					// empty rows are dropped, so "D1^J1^C1^E1~" gives one row. An empty Result
					// gives one empty row whose '^' split has a single field, so reading field 1
					// throws and the catch handles it.
					String[] splitTildes=getWholeHistoryLog.split("\\~");
					Log.i(TAG, "whole History "+getWholeHistoryLog);
					Log.i(TAG, "Length After Splitting ~ "+splitTildes.length);
					// Length is 0 only when Result consists entirely of '~' characters, for
					// example "~~", since every piece is empty and dropped; then all ten rows show
					// "-".
					if (splitTildes.length==0) {
						setTextForTextview("-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					} else if(splitTildes.length==1){
						// The -1 limit keeps trailing empty fields, so "D1^J1^^" still yields four
						// fields (D1, J1, "", "") and the row shows a blank close date and
						// engineer. A row with fewer than four fields throws before
						// setTextForTextview is called, and all rows keep their previous text.
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						// Example: Result "D1^J1^C1^E1" gives row one docket D1, job date J1,
						// close date C1 and engineer E1, with "-" in every field of rows two to
						// ten.
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3],  "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==2){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						// Debug logging of the first two parsed rows before they are shown.
						Log.i(TAG, "splitFirstCaps[0] "+splitOneCaps[0]);
						Log.i(TAG, "splitFirstCaps[1] "+splitOneCaps[1]);
						Log.i(TAG, "splitFirstCaps[1] "+splitOneCaps[1]);
						
						Log.i(TAG, "splitSecondCaps[0] "+splitTwoCaps1[0]);
						Log.i(TAG, "splitSecondCaps[1] "+splitTwoCaps1[1]);
						Log.i(TAG, "splitSecondCaps[1] "+splitTwoCaps1[1]);
						// Example: "D1^J1^C1^E1~D2^J2^C2^E2" fills rows one and two in that order;
						// the remaining thirty-two parameters are "-".
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==3){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						// Each further branch adds one more parsed row and four fewer "-"
						// placeholders, keeping the total at forty arguments.
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==4){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==5){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==6){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						String[] splitSixCaps1=splitTildes[5].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], splitSixCaps1[0], splitSixCaps1[1], splitSixCaps1[2],splitSixCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==7){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						String[] splitSixCaps1=splitTildes[5].split("\\^",-1);
						String[] splitSevenCaps1=splitTildes[6].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], splitSixCaps1[0], splitSixCaps1[1], splitSixCaps1[2],splitSixCaps1[3], splitSevenCaps1[0], splitSevenCaps1[1], splitSevenCaps1[2],splitSevenCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==8){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						String[] splitSixCaps1=splitTildes[5].split("\\^",-1);
						String[] splitSevenCaps1=splitTildes[6].split("\\^",-1);
						String[] splitEightCaps1=splitTildes[7].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], splitSixCaps1[0], splitSixCaps1[1], splitSixCaps1[2],splitSixCaps1[3], splitSevenCaps1[0], splitSevenCaps1[1], splitSevenCaps1[2],splitSevenCaps1[3], splitEightCaps1[0], splitEightCaps1[1], splitEightCaps1[2],splitEightCaps1[3], "-", "-", "-", "-", "-", "-", "-", "-");
					}else if(splitTildes.length==9){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						String[] splitSixCaps1=splitTildes[5].split("\\^",-1);
						String[] splitSevenCaps1=splitTildes[6].split("\\^",-1);
						String[] splitEightCaps1=splitTildes[7].split("\\^",-1);
						String[] splitNineCaps1=splitTildes[8].split("\\^",-1);
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], 	splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], splitSixCaps1[0], splitSixCaps1[1], splitSixCaps1[2],splitSixCaps1[3], splitSevenCaps1[0], splitSevenCaps1[1], splitSevenCaps1[2],splitSevenCaps1[3], splitEightCaps1[0], splitEightCaps1[1], splitEightCaps1[2],splitEightCaps1[3], splitNineCaps1[0], splitNineCaps1[1], splitNineCaps1[2],splitNineCaps1[3], "-", "-", "-", "-");
					}else if(splitTildes.length==10){
						String[] splitOneCaps=splitTildes[0].split("\\^",-1);
						String[] splitTwoCaps1=splitTildes[1].split("\\^",-1);
						String[] splitThreeCaps1=splitTildes[2].split("\\^",-1);
						String[] splitFourCaps1=splitTildes[3].split("\\^",-1);
						String[] splitFiveCaps1=splitTildes[4].split("\\^",-1);
						String[] splitSixCaps1=splitTildes[5].split("\\^",-1);
						String[] splitSevenCaps1=splitTildes[6].split("\\^",-1);
						String[] splitEightCaps1=splitTildes[7].split("\\^",-1);
						String[] splitNineCaps1=splitTildes[8].split("\\^",-1);
						String[] splitTenCaps1=splitTildes[9].split("\\^",-1);
						// All ten rows come from the reply. There is no branch for more than ten
						// rows, so a longer Result sets no text at all.
						setTextForTextview(splitOneCaps[0], splitOneCaps[1], splitOneCaps[2],splitOneCaps[3], splitTwoCaps1[0], splitTwoCaps1[1], splitTwoCaps1[2],splitTwoCaps1[3], splitThreeCaps1[0], splitThreeCaps1[1], splitThreeCaps1[2],splitThreeCaps1[3], splitFourCaps1[0], splitFourCaps1[1], splitFourCaps1[2],splitFourCaps1[3], splitFiveCaps1[0], splitFiveCaps1[1], splitFiveCaps1[2],splitFiveCaps1[3], splitSixCaps1[0], splitSixCaps1[1], splitSixCaps1[2],splitSixCaps1[3], splitSevenCaps1[0], splitSevenCaps1[1], splitSevenCaps1[2],splitSevenCaps1[3], splitEightCaps1[0], splitEightCaps1[1], splitEightCaps1[2],splitEightCaps1[3], splitNineCaps1[0], splitNineCaps1[1], splitNineCaps1[2],splitNineCaps1[3], splitTenCaps1[0], splitTenCaps1[1], splitTenCaps1[2],splitTenCaps1[3]);
					}
				}else if (jobj.has("Exception")) {
					// The service reports errors as a message string. Only the exact text "Invalid
					// Session" ends the session; any other message is shown and the screen stays
					// open.
					final String exceptionMessage=jobj.getString("Exception");
					if (exceptionMessage.equals("Invalid Session")) {
						AlertDialog.Builder altDialogue=new AlertDialog.Builder(PreviousPMHistory.this);
						altDialogue.setMessage(exceptionMessage);
						altDialogue.setCancelable(false);
						altDialogue.setNeutralButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// CLEAR_TOP with NEW_TASK brings the login screen to the front of
								// a new task, and the "finishingallact" extra is passed to it as
								// "yes".
								Intent i = new Intent(getApplicationContext(),LoginActivity.class);
					      		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					      		i.putExtra("finishingallact", "yes");
					      		startActivity(i);
					      		// Stops the engineer location service before leaving, since the
					      		// session it depends on is no longer valid.
					      		stopService(new Intent(PreviousPMHistory.this,UpdateEngineerLocation.class));
				      			finish();
				      			finish();
				      			// Clears the stored session guid so the next read of "GUID"
				      			// returns the empty default instead of the rejected session.
				      			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PreviousPMHistory.this);
				      			SharedPreferences.Editor editor = sharedPreferences.edit();
				      			editor.putString("GUID", "");
				      			// commit writes the change synchronously before the click handler
				      			// returns.
				      			editor.commit();
							}
						});
						altDialogue.show();
					}else{
						// For any other error the message is shown as it is, and OK only dismisses
						// the loading dialog; the rows keep their layout text.
						AlertDialog.Builder altDialogue=new AlertDialog.Builder(PreviousPMHistory.this);
						altDialogue.setMessage(exceptionMessage);
						altDialogue.setCancelable(false);
						altDialogue.setNeutralButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog.dismiss();
								
							}});
							altDialogue.show();
					}
				}
			} catch (Exception e) {
					// Reached on unparsable or null responses and on rows with too few fields.
					// Because setTextForTextview is called only after every row is split, a
					// failure here leaves all ten rows unchanged.
					e.printStackTrace();
			}
			finally{
				// Runs whatever the outcome. It first turns a blank first docket into "-" so that
				// MyTouchListener shows "No Data Found" for it rather than opening an empty
				// docket.
				if (tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("")) {
					tvPreviousHistoryOneDocketNumber.setText("-");
				}
				// Underlining marks the dockets a tap will open. It uses the same "-" test as
				// MyTouchListener, so an underlined docket is always one that opens JobDetails.
				if (!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryOneDocketNumber.setPaintFlags(tvPreviousHistoryOneDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} else {
					tvPreviousHistoryOneDocketNumber.setText("-");
				}
				
				// Rows two to ten are not normalised from blank to "-". Their text is tested
				// exactly as it stands, so any value other than "-", including an empty one, gets
				// underlined.
				if (!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryTwoDocketNumber.setPaintFlags(tvPreviousHistoryTwoDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryThreeDocketNumber.setPaintFlags(tvPreviousHistoryThreeDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryFourDocketNumber.setPaintFlags(tvPreviousHistoryFourDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryFiveDocketNumber.setPaintFlags(tvPreviousHistoryFiveDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistorySixDocketNumber.setPaintFlags(tvPreviousHistorySixDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistorySevenDocketNumber.setPaintFlags(tvPreviousHistorySevenDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				} 
				
				if (!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryEightDocketNumber.setPaintFlags(tvPreviousHistoryEightDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				}
				
				if (!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryNineDocketNumber.setPaintFlags(tvPreviousHistoryNineDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				}
				
				if (!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-")) {
					tvPreviousHistoryTenDocketNumber.setPaintFlags(tvPreviousHistoryTenDocketNumber.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
				}
				
			}
				
				
				
		// Runs after parsing succeeds or fails; when an error dialog was shown, its OK button also
		// dismisses this same dialog.
		progressDialog.dismiss();
		}
	}

	/**
	 * Closes the loading dialog while the screen's window is still there, so the task's dismiss
	 * after it does nothing, and closes the database opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		dbHelper.close();
		super.onDestroy();
	}
}
