/*
 * Shows up to ten earlier records for one docket, each as a tappable row of docket number,
 * diagnosis and customer name, under a header of "Previous PM" or "Previous Jobs". onCreate reads
 * the docket and header mode from the intent and the session id and endpoint from default shared
 * preferences, binds every row view, and then starts PreviousHistoryLoadingProcess. That task
 * shows a progress dialog, sends a SOAP request off the main thread, and back on the main thread
 * either parses a "Result" string into the rows or handles an "Exception" message, where "Invalid
 * Session" sends the user to login and clears the stored GUID. MyTouchListener then turns a press
 * on a row with a real docket into a JobDetails launch through commanIntent, which first checks
 * connectivity. The progressDialog field is shared by the task, both alert paths and onDestroy.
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

public class PreviousHistory extends Activity
{

	/**
	 * Created in onPreExecute and dismissed by the task, by the OK buttons of alert and the
	 * exception dialog, and by onDestroy, so every one of those paths relies on onPreExecute
	 * having run first.
	 */
	ProgressDialog progressDialog;
	/**
	 * docketno comes from the "ticketNo" extra and is sent as the SrNo property; guid is the
	 * session id from shared preferences and defaults to an empty string when none is stored.
	 */
	String docketno, guid;
	/**
	 * Static, so every instance shares it, and each onCreate overwrites it from the "URL_LINK"
	 * preference, defaulting to an empty string.
	 */
	private static String URL;
	/**
	 * The action and method name have to match the web service operation; METHOD_NAME1 is combined
	 * with Utilities.NAMESPACE when the request is built.
	 */
	private static String SOAP_ACTION1 = "Synergy.ICRM/GetPreviousCallHistory";
	private static String METHOD_NAME1 = "GetPreviousCallHistory";
	DatabaseHelper dbHelper;
	SQLiteDatabase sqliteDB;
	ConnectionDetector mInternetConnectionDetector;
	/**
	 * One layout per history row; all ten share a single MyTouchListener, which tells them apart
	 * by view id.
	 */
	LinearLayout llPreviousHistoryDocketNumberOne, llPreviousHistoryDocketNumberTwo,
		llPreviousHistoryDocketNumberThree, llPreviousHistoryDocketNumberFour,
		llPreviousHistoryDocketNumberFive, llPreviousHistoryDocketNumberSix, llPreviousHistoryDocketNumberSeven,
		llPreviousHistoryDocketNumberEight, llPreviousHistoryDocketNumberNine, llPreviousHistoryDocketNumberTen;
	/**
	 * Each row has three text views, docket number, diagnosis and customer name, filled in that
	 * order by setTextForTextview.
	 */
	TextView tvPreviousHistoryOneDocketNumber, tvPreviousHistoryTwoDocketNumber, tvPreviousHistoryThreeDocketNumber,
		tvPreviousHistoryFourDocketNumber, tvPreviousHistoryFiveDocketNumber, tvPreviousHistorySixDocketNumber,
		tvPreviousHistorySevenDocketNumber, tvPreviousHistoryEightDocketNumber, tvPreviousHistoryNineDocketNumber,
		tvPreviousHistoryTenDocketNumber;
	TextView tvPreviousHistoryOneDiagnosis, tvPreviousHistoryTwoDiagnosis, tvPreviousHistoryThreeDiagnosis,
		tvPreviousHistoryFourDiagnosis, tvPreviousHistoryFiveDiagnosis, tvPreviousHistorySixDiagnosis,
		tvPreviousHistorySevenDiagnosis, tvPreviousHistoryEightDiagnosis, tvPreviousHistoryNineDiagnosis,
		tvPreviousHistoryTenDiagnosis;
	TextView tvPreviousHistoryOneCustomerName, tvPreviousHistoryTwoCustomerName, tvPreviousHistoryThreeCustomerName,
		tvPreviousHistoryFourCustomerName, tvPreviousHistoryFiveCustomerName, tvPreviousHistorySixCustomerName,
		tvPreviousHistorySevenCustomerName, tvPreviousHistoryEightCustomerName, tvPreviousHistoryNineCustomerName,
		tvPreviousHistoryTenCustomerName;
	String TAG = "PreviousHistory";

	TextView tvHeaderHistory;
	/**
	 * Holds the "PreviousHistory" extra; only the exact value "PM" selects the PM header.
	 */
	String checkActivity;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details_view);
		// The helper opens the local database under a fixed name at
		// DatabaseHelper.DATABASE_VERSION; onDestroy closes it through dbHelper.
		dbHelper = new DatabaseHelper(this, "Siemens", null, DatabaseHelper.DATABASE_VERSION);
		sqliteDB = dbHelper.getReadableDatabase();
		// The starting intent must carry extras with both keys; if the "PreviousHistory" string is
		// missing, the equals call below throws and the screen never finishes onCreate.
		Bundle b = this.getIntent().getExtras();
		docketno = b.getString("ticketNo");
		checkActivity=b.getString("PreviousHistory");
		tvHeaderHistory=(TextView)findViewById(R.id.tvHeaderHistory);
		// Any value other than "PM", including an empty string, falls through to the jobs header.
		if(checkActivity.equals("PM"))
		{
			tvHeaderHistory.setText("Previous PM");
			
		}
		else
		{
	tvHeaderHistory.setText("Previous Jobs");
			
		}
		Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnNavigateBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// finish is called first, and the following override then sets the exit animation,
				// the reverse of the pair commanIntent uses when opening a job.
				finish();
				PreviousHistory.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		mInternetConnectionDetector = new ConnectionDetector(getApplicationContext());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read before the task starts, because doInBackground reads URL and guid on the worker
		// thread and never reads preferences itself.
		URL = prefs.getString("URL_LINK", "");

		guid = prefs.getString("GUID", "");

		// Every row view is looked up here, before the task is executed below, so the texts and
		// layouts exist by the time onPostExecute writes into them.
		tvPreviousHistoryOneDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryOneDocketNumberValues));

		tvPreviousHistoryOneDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryOneDiagnosisValues));

		tvPreviousHistoryOneCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryOneCustomerNameValues));

		tvPreviousHistoryTwoDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryTwoDocketNumberValues));

		tvPreviousHistoryTwoDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryTwoDiagnosisValues));

		tvPreviousHistoryTwoCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryTwoCustomerNameValues));
		tvPreviousHistoryThreeDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryThreeDocketNumberValues));

		tvPreviousHistoryThreeDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryThreeDiagnosisValues));

		tvPreviousHistoryThreeCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryThreeCustomerNameValues));
		tvPreviousHistoryFourDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryFourDocketNumberValues));

		tvPreviousHistoryFiveDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryFiveDocketNumberValues));

		tvPreviousHistorySixDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistorySixDocketNumberValues));

		tvPreviousHistorySevenDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistorySevenDocketNumberValues));

		tvPreviousHistoryEightDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryEightDocketNumberValues));

		tvPreviousHistoryNineDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryNineDocketNumberValues));

		tvPreviousHistoryTenDocketNumber = ((TextView) findViewById(R.id.tvPreviousHistoryTenDocketNumberValues));

		tvPreviousHistoryFourDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryFourDiagnosisValues));

		tvPreviousHistoryFiveDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryFiveDiagnosisValues));

		tvPreviousHistorySixDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistorySixDiagnosisValues));

		tvPreviousHistorySevenDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistorySevenDiagnosisValues));

		tvPreviousHistoryEightDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryEightDiagnosisValues));

		tvPreviousHistoryNineDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryNineDiagnosisValues));

		tvPreviousHistoryTenDiagnosis = ((TextView) findViewById(R.id.tvPreviousHistoryTenDiagnosisValues));

		tvPreviousHistoryFourCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryFourCustomerNameValues));

		tvPreviousHistoryFiveCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryFiveCustomerNameValues));

		tvPreviousHistorySixCustomerName = ((TextView) findViewById(R.id.tvPreviousHistorySixCustomerNameValues));

		tvPreviousHistorySevenCustomerName = ((TextView) findViewById(R.id.tvPreviousHistorySevenCustomerNameValues));

		tvPreviousHistoryEightCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryEightCustomerNameValues));

		tvPreviousHistoryNineCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryNineCustomerNameValues));

		tvPreviousHistoryTenCustomerName = ((TextView) findViewById(R.id.tvPreviousHistoryTenCustomerNameValues));

		llPreviousHistoryDocketNumberOne = ((LinearLayout) findViewById(R.id.llPreviousHistoryOneDocketNumberValues));

		llPreviousHistoryDocketNumberTwo = ((LinearLayout) findViewById(R.id.llPreviousHistoryTwoDocketNumberValues));

		llPreviousHistoryDocketNumberThree = ((LinearLayout) findViewById(R.id.llPreviousHistoryThreeDocketNumberValues));

		llPreviousHistoryDocketNumberFour = ((LinearLayout) findViewById(R.id.llPreviousHistoryFourDocketNumberValues));

		llPreviousHistoryDocketNumberFive = ((LinearLayout) findViewById(R.id.llPreviousHistoryFiveDocketNumberValues));

		llPreviousHistoryDocketNumberSix = ((LinearLayout) findViewById(R.id.llPreviousHistorySixDocketNumberValues));

		llPreviousHistoryDocketNumberSeven = ((LinearLayout) findViewById(R.id.llPreviousHistorySevenDocketNumberValues));

		llPreviousHistoryDocketNumberEight = ((LinearLayout) findViewById(R.id.llPreviousHistoryEightDocketNumberValues));

		llPreviousHistoryDocketNumberNine = ((LinearLayout) findViewById(R.id.llPreviousHistoryNineDocketNumberValues));

		llPreviousHistoryDocketNumberTen = ((LinearLayout) findViewById(R.id.llPreviousHistoryTenDocketNumberValues));

		// A single listener instance serves all ten rows; it keeps no state of its own and reads
		// the row texts each time it fires.
		MyTouchListener myTouchListener = new MyTouchListener();

		// execute runs onPreExecute on this thread right away, so the progress dialog appears
		// during onCreate, while onPostExecute is posted back to the main thread only after the
		// request returns.
		new PreviousHistoryLoadingProcess().execute();

		// Replaces the detector built from the application context with one built from the
		// activity; commanIntent uses this later instance.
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
	 * Takes thirty strings as ten groups of docket, diagnosis and customer, and writes them to
	 * rows one to ten in order; callers pass "-" for every row without data, so every row is
	 * written on each call.
	 */
	private void setTextForTextview(String dock1, String desc1, String customer1, String dock2, String desc2, String cust2,
			String dock3, String desc3, String cust3, String dock4, String desc4, String cust4, String dock5, String desc5,
			String cust5, String dock6, String desc6, String cust6, String dock7, String desc7, String cust7, String dock8,
			String desc8, String cust8, String dock9, String desc9, String cust9, String dock10, String desc10, String cust10)
	{
		tvPreviousHistoryOneDocketNumber.setText(dock1);
		tvPreviousHistoryOneDiagnosis.setText(desc1);
		tvPreviousHistoryOneCustomerName.setText(customer1);
		tvPreviousHistoryTwoDocketNumber.setText(dock2);
		tvPreviousHistoryTwoDiagnosis.setText(desc2);
		tvPreviousHistoryTwoCustomerName.setText(cust2);
		tvPreviousHistoryThreeDocketNumber.setText(dock3);
		tvPreviousHistoryThreeDiagnosis.setText(desc3);
		tvPreviousHistoryThreeCustomerName.setText(cust3);
		tvPreviousHistoryFourDocketNumber.setText(dock4);
		tvPreviousHistoryFourDiagnosis.setText(desc4);
		tvPreviousHistoryFourCustomerName.setText(cust4);
		tvPreviousHistoryFiveDocketNumber.setText(dock5);
		tvPreviousHistoryFiveDiagnosis.setText(desc5);
		tvPreviousHistoryFiveCustomerName.setText(cust5);
		tvPreviousHistorySixDocketNumber.setText(dock6);
		tvPreviousHistorySixDiagnosis.setText(desc6);
		tvPreviousHistorySixCustomerName.setText(cust6);
		tvPreviousHistorySevenDocketNumber.setText(dock7);
		tvPreviousHistorySevenDiagnosis.setText(desc7);
		tvPreviousHistorySevenCustomerName.setText(cust7);
		tvPreviousHistoryEightDocketNumber.setText(dock8);
		tvPreviousHistoryEightDiagnosis.setText(desc8);
		tvPreviousHistoryEightCustomerName.setText(cust8);
		tvPreviousHistoryNineDocketNumber.setText(dock9);
		tvPreviousHistoryNineDiagnosis.setText(desc9);
		tvPreviousHistoryNineCustomerName.setText(cust9);
		tvPreviousHistoryTenDocketNumber.setText(dock10);
		tvPreviousHistoryTenDiagnosis.setText(desc10);
		tvPreviousHistoryTenCustomerName.setText(cust10);
	}

	/**
	 * Shows a non-cancelable message whose OK button also dismisses the shared progress dialog;
	 * the touch listener uses it for rows that show "-".
	 */
	public void alert(String msg)
	{
		AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousHistory.this);
		altDialog.setMessage(msg);
		altDialog.setCancelable(false);
		altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				progressDialog.dismiss();
			}
		});
		altDialog.show();
	}

	/**
	 * Loads the history on a worker thread and fills the rows on the main thread; it takes no
	 * parameters and reads guid, docketno and URL from the activity.
	 */
	class PreviousHistoryLoadingProcess extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// Built with the activity as context, so showing it fails with BadTokenException
				// if the window is already gone; both catches only log, and the task goes on
				// either way.
				progressDialog = new ProgressDialog(PreviousHistory.this);
				progressDialog.setMessage("Fetching Job Details...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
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
			// Stays null if building or sending the request throws, and onPostExecute then fails
			// to parse it, ending up in its catch and finally blocks.
			String response = null;
			try
			{

				// The request carries two properties, the session GUID and the docket as SrNo;
				// Connection.checkprogress returns the reply as a string, which onPostExecute
				// reads as a JSON object.
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME1);
				request.addProperty("guid", guid);
				request.addProperty("SrNo", docketno);

				Connection con = new Connection();
				response = con.checkprogress(request, SOAP_ACTION1, URL);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{

			try
			{
				// A null or non-JSON result throws here; the catch below logs it and the finally
				// block still runs, so the rows get their "-" and underline handling either way.
				JSONObject jobj = new JSONObject(result);

				// The reply holds either "Result" or "Exception"; if it has neither key, nothing
				// is written and only the finally block acts.
				if (jobj.has("Result"))
				{
					// Entries are separated by '~', fields within an entry by '^'

					String strTicketHistories = jobj.getString("Result");
					// The escaped '~' is the entry separator; split without a limit drops trailing
					// empty entries, so "A^b^c~" yields one entry, not two.
					String[] splitTildes = strTicketHistories.split("\\~");
					Log.i(TAG, "whole History " + strTicketHistories);
					Log.i(TAG, "Length After Splitting ~ " + splitTildes.length);
					// Each branch fills as many rows as there are entries and passes "-" for the
					// rest; no branch matches more than ten entries, in which case no row text is
					// set here. This first branch is reached only when Result is made up of '~'
					// characters alone, such as "~~", and it sets every row to "-".
					if (splitTildes.length == 0)
					{
						setTextForTextview("-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-",
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}
					else if (splitTildes.length == 1)
					{
						// The -1 limit keeps trailing empty fields, so an entry such as "D1^^"
						// still gives three fields, with an empty diagnosis and customer. An entry
						// with fewer than two carets, including an empty Result that splits into
						// one empty entry, makes index 1 or 2 throw; every argument is read before
						// the call, so no row is written and the catch takes over.
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], "-", "-", "-", "-", "-", "-",
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-",
								"-", "-");
					}
					else if (splitTildes.length == 2)
					{

						// With the reply "D1^Noise^CustA~D2^Leak^CustB" the two entries split into
						// ["D1","Noise","CustA"] and ["D2","Leak","CustB"], filling rows one and
						// two while rows three to ten get "-".
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						// These log lines only go to logcat and have no effect on what the rows
						// show.
						Log.i(TAG, "splitFirstCaps[0] " + splitFirstCaps[0]);
						Log.i(TAG, "splitFirstCaps[1] " + splitFirstCaps[1]);
						Log.i(TAG, "splitFirstCaps[1] " + splitFirstCaps[1]);

						Log.i(TAG, "splitSecondCaps[0] " + splitSecondCaps[0]);
						Log.i(TAG, "splitSecondCaps[1] " + splitSecondCaps[1]);
						Log.i(TAG, "splitSecondCaps[1] " + splitSecondCaps[1]);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-",
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}
					else if (splitTildes.length == 3)
					{
						// From here on, each branch splits entries in order, so entry k always
						// lands in row k.
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);

						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-",
								"-", "-");
					}

					else if (splitTildes.length == 4)
					{
						// Only the first three fields of each entry are used; any further '^'
						// fields are ignored.
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], "-", "-", "-", "-", "-", "-", "-",
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}
					else if (splitTildes.length == 5)
					{
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-",
								"-", "-", "-", "-");
					}
					else if (splitTildes.length == 6)
					{
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						String[] splitSixCaps = splitTildes[5].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], splitSixCaps[0], splitSixCaps[1], splitSixCaps[2], "-",
								"-", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-");
					}
					else if (splitTildes.length == 7)
					{
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						String[] splitSixCaps = splitTildes[5].split("\\^", -1);
						String[] splitSevenCaps = splitTildes[6].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], splitSixCaps[0], splitSixCaps[1], splitSixCaps[2],
								splitSevenCaps[0], splitSevenCaps[1], splitSevenCaps[2], "-", "-", "-", "-", "-", "-", "-",
								"-", "-");
					}
					else if (splitTildes.length == 8)
					{
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						String[] splitSixCaps = splitTildes[5].split("\\^", -1);
						String[] splitSevenCaps = splitTildes[6].split("\\^", -1);
						String[] splitEightCaps = splitTildes[7].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], splitSixCaps[0], splitSixCaps[1], splitSixCaps[2],
								splitSevenCaps[0], splitSevenCaps[1], splitSevenCaps[2], splitEightCaps[0],
								splitEightCaps[1], splitEightCaps[2], "-", "-", "-", "-", "-", "-");
					}
					else if (splitTildes.length == 9)
					{
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						String[] splitSixCaps = splitTildes[5].split("\\^", -1);
						String[] splitSevenCaps = splitTildes[6].split("\\^", -1);
						String[] splitEightCaps = splitTildes[7].split("\\^", -1);
						String[] splitNineCaps = splitTildes[8].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], splitSixCaps[0], splitSixCaps[1], splitSixCaps[2],
								splitSevenCaps[0], splitSevenCaps[1], splitSevenCaps[2], splitEightCaps[0],
								splitEightCaps[1], splitEightCaps[2], splitNineCaps[0], splitNineCaps[1], splitNineCaps[2], "-",
								"-", "-");
					}
					else if (splitTildes.length == 10)
					{
						// Ten entries fill every row, so this is the one branch that passes no "-"
						// placeholders.
						String[] splitFirstCaps = splitTildes[0].split("\\^", -1);
						String[] splitSecondCaps = splitTildes[1].split("\\^", -1);
						String[] splitThirdCaps = splitTildes[2].split("\\^", -1);
						String[] splitFourthCaps = splitTildes[3].split("\\^", -1);
						String[] splitFifthCaps = splitTildes[4].split("\\^", -1);
						String[] splitSixCaps = splitTildes[5].split("\\^", -1);
						String[] splitSevenCaps = splitTildes[6].split("\\^", -1);
						String[] splitEightCaps = splitTildes[7].split("\\^", -1);
						String[] splitNineCaps = splitTildes[8].split("\\^", -1);
						String[] splitTenCaps = splitTildes[9].split("\\^", -1);
						setTextForTextview(splitFirstCaps[0], splitFirstCaps[1], splitFirstCaps[2], splitSecondCaps[0],
								splitSecondCaps[1], splitSecondCaps[2], splitThirdCaps[0], splitThirdCaps[1], splitThirdCaps[2],
								splitFourthCaps[0], splitFourthCaps[1], splitFourthCaps[2], splitFifthCaps[0],
								splitFifthCaps[1], splitFifthCaps[2], splitSixCaps[0], splitSixCaps[1], splitSixCaps[2],
								splitSevenCaps[0], splitSevenCaps[1], splitSevenCaps[2], splitEightCaps[0],
								splitEightCaps[1], splitEightCaps[2], splitNineCaps[0], splitNineCaps[1], splitNineCaps[2],
								splitTenCaps[0], splitTenCaps[1], splitTenCaps[2]);
					}

				}
				else if (jobj.has("Exception"))
				{
					// The message is compared exactly and with case, so only the literal "Invalid
					// Session" sends the user back to login.
					String exceptionMessage = jobj.getString("Exception");
					if (exceptionMessage.equals("Invalid Session"))
					{
						// Not cancelable, so the user has to press OK, and that handler alone
						// leaves the screen.
						AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousHistory.this);
						altDialog.setMessage(exceptionMessage);
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								// CLEAR_TOP together with NEW_TASK, plus the "finishingallact"
								// extra, hand control to LoginActivity.
								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("finishingallact", "yes");
								// for finishing all the activities
								startActivity(intent);
								// The location service is stopped before this screen finishes, so
								// it does not keep running after the session has ended.
								stopService(new Intent(PreviousHistory.this, UpdateEngineerLocation.class));
								finish();
								finish();
								// The stored GUID is cleared so that later screens start with no
								// session id; commit writes it synchronously before the handler
								// returns.
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreviousHistory.this);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("GUID", "");
								editor.commit();
							}
						});

						altDialog.show();
					}
					else
					{
						// Any other server exception is shown as sent; its OK button only closes
						// the progress dialog and leaves the screen open with whatever the rows
						// already show.
						AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousHistory.this);
						altDialog.setMessage(exceptionMessage);
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								progressDialog.dismiss();
							}
						});
						altDialog.show();
					}

				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The finally block runs after success, after a server exception and after any
				// parse failure. Only row one is checked for blank text: if it is still empty it
				// gets "-", so the screen always shows at least a placeholder in the first row.
				if (tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals(""))
				{
					tvPreviousHistoryOneDocketNumber.setText("-");
				}
				// An underline marks a docket as tappable; the touch listener uses the same
				// trimmed "-" test to decide between opening a job and showing "No Data Found".
				if (!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryOneDocketNumber.setPaintFlags(tvPreviousHistoryOneDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}
				else
				{
					tvPreviousHistoryOneDocketNumber.setText("-");
				}

				// Rows two to ten only get the underline test, because every path that writes them
				// through setTextForTextview passes either a docket field or "-".
				if (!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryTwoDocketNumber.setPaintFlags(tvPreviousHistoryTwoDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryThreeDocketNumber.setPaintFlags(tvPreviousHistoryThreeDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryFourDocketNumber.setPaintFlags(tvPreviousHistoryFourDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryFiveDocketNumber.setPaintFlags(tvPreviousHistoryFiveDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistorySixDocketNumber.setPaintFlags(tvPreviousHistorySixDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistorySevenDocketNumber.setPaintFlags(tvPreviousHistorySevenDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryEightDocketNumber.setPaintFlags(tvPreviousHistoryEightDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryNineDocketNumber.setPaintFlags(tvPreviousHistoryNineDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

				if (!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryTenDocketNumber.setPaintFlags(tvPreviousHistoryTenDocketNumber.getPaintFlags()
							| Paint.UNDERLINE_TEXT_FLAG);
				}

			}
			// Runs after the finally block on every path, because the catch above absorbs
			// exceptions from parsing and dialog creation.
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles presses on the ten row layouts, matching each row layout id to the docket text view
	 * of the same row.
	 */
	public class MyTouchListener implements View.OnTouchListener
	{

		public boolean onTouch(View view, MotionEvent motionEvent)
		{

			// Acts only on ACTION_DOWN, so the action fires when the finger touches the row, not
			// when it lifts.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				switch (view.getId())
				{

				case R.id.llPreviousHistoryOneDocketNumberValues:
				{

					// A row that shows "-" has no job behind it, so the press brings up an alert
					// instead of opening JobDetails.
					if (!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-"))
					{

						// The untrimmed text is passed on; the trim only applies to the
						// placeholder test.
						commanIntent(tvPreviousHistoryOneDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}

					break;

				case R.id.llPreviousHistoryTwoDocketNumberValues:
				{

					if (!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryTwoDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}

					break;

				case R.id.llPreviousHistoryThreeDocketNumberValues:
				{

					if (!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryThreeDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}
					break;

				case R.id.llPreviousHistoryFourDocketNumberValues:
				{

					if (!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryFourDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}

					break;

				case R.id.llPreviousHistoryFiveDocketNumberValues:
				{

					if (!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryFiveDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}

					break;

				case R.id.llPreviousHistorySixDocketNumberValues:
				{

					if (!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistorySixDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}
					break;

				case R.id.llPreviousHistorySevenDocketNumberValues:
				{

					if (!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistorySevenDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}
					break;

				case R.id.llPreviousHistoryEightDocketNumberValues:
				{

					if (!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryEightDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}

					break;

				case R.id.llPreviousHistoryNineDocketNumberValues:
				{

					if (!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryNineDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}
					break;

				case R.id.llPreviousHistoryTenDocketNumberValues:
				{

					if (!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-"))
					{

						commanIntent(tvPreviousHistoryTenDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}

				}
					break;

				// Presses on any other view are ignored but are still consumed by the return
				// below.
				default:
					break;
				}

			}
			// Returning true consumes every event, including moves and releases, so no other
			// handler on these rows receives them.
			return true;

		}
	}

	/**
	 * Opens JobDetails for the given docket only when the detector reports a connection, using the
	 * same "ticketNo" key this screen reads its own docket from; otherwise it shows a short toast
	 * and stays put.
	 */
	public void commanIntent(String mDocketNumber)
	{

		if (mInternetConnectionDetector.isConnectingToInternet())
		{
			Intent details = new Intent(PreviousHistory.this, JobDetails.class);
			details.putExtra("ticketNo", mDocketNumber);
			startActivity(details);
			// The enter animation slides in from the right, the opposite of the back button's
			// pair.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
			Toast.makeText(PreviousHistory.this, "Please Check Your Network Connection", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes the loading dialog while the screen's window is still there, so the task's dismiss
	 * after it does nothing, and closes the database opened in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		progressDialog.dismiss();
		dbHelper.close();
		super.onDestroy();
	}
}
