/*
 * Shows up to ten earlier jobs or PM visits for the ticket named in the launching intent, fetched
 * from a SOAP service and laid out in ten fixed rows of docket number, date, diagnosis and
 * engineer name. onCreate reads the ticket number, call type, service URL and session GUID, binds
 * the row views and starts PreviousHistoryLoadingProcess. That task sends GetPreviousCallHistory
 * in the background, then onPostExecute splits the JSON Result string into records and hands them
 * to setTextForTextview, padding unused rows with "-". The "-" value is shared: onPostExecute
 * underlines only real docket numbers, and MyTouchListener opens JobDetails through commanIntent
 * only for those. An "Invalid Session" reply clears the stored GUID and returns to LoginActivity.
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

public class PreviousJobHistory extends Activity
{
	/**
	 * Service endpoint, read from the URL_LINK preference in every onCreate and passed to
	 * Connection.checkprogress. Being static, it is shared by all instances, so the most recent
	 * onCreate decides where every later request goes. An unset preference leaves it as the empty
	 * default.
	 */
	private static String URL;
	/**
	 * The action and the method name go out together: METHOD_NAME1 names the request object built
	 * in doInBackground, and SOAP_ACTION1 is passed with that request to Connection.checkprogress.
	 */
	private static String SOAP_ACTION1 = "Synergy.ICRM/GetPreviousCallHistory";
	private static String METHOD_NAME1 = "GetPreviousCallHistory";
	/**
	 * Ten rows of four value views each (docket number, diagnosis, engineer name, job date), plus
	 * the header. The word in each name is the record's position in the reply, so record 0 lands
	 * in the One views and record 9 in the Ten views.
	 */
	TextView tvPreviousHistoryOneDocketNumber,tvPreviousHistoryOneDiagnosis,
					 tvPreviousHistoryTwoDocketNumber,tvPreviousHistoryTwoDiagnosis,
					 tvPreviousHistoryThreeDocketNumber,tvPreviousHistoryThreeDiagnosis,
					 tvPreviousHistoryFourDocketNumber,tvPreviousHistoryFiveDocketNumber,
					 tvPreviousHistorySixDocketNumber,tvPreviousHistorySevenDocketNumber,
					 tvPreviousHistoryEightDocketNumber,tvPreviousHistoryNineDocketNumber,
					 tvPreviousHistoryTenDocketNumber,tvPreviousHistoryFourDiagnosis,
					 tvPreviousHistoryFiveDiagnosis,tvPreviousHistorySixDiagnosis,
					 tvPreviousHistorySevenDiagnosis,tvPreviousHistoryEightDiagnosis,
					 tvPreviousHistoryNineDiagnosis,tvPreviousHistoryTenDiagnosis,
					 tvPreviousHistoryOneEngineerName,tvPreviousHistoryTwoEngineerName,
					 tvPreviousHistoryThreeEngineerName,tvPreviousHistoryFourEngineerName,
					 tvPreviousHistoryFiveEngineerName,tvPreviousHistorySixEngineerName,
					 tvPreviousHistorySevenEngineerName,tvPreviousHistoryEightEngineerName,
					 tvPreviousHistoryNineEngineerName,tvPreviousHistoryTenEngineerName,
					 tvPreviousHistoryOneJobDate,tvPreviousHistoryTwoJobDate,
					 tvPreviousHistoryThreeJobDate,tvPreviousHistoryFourJobDate,
					 tvPreviousHistoryFiveJobDate,tvPreviousHistorySixJobDate,
					 tvPreviousHistorySevenJobDate,tvPreviousHistoryEightJobDate,
					 tvPreviousHistoryNineJobDate, tvPreviousHistoryTenJobDate,tvHeaderHistory;
	/**
	 * Tappable row containers. MyTouchListener maps each container's id back to the docket
	 * TextView in the same row.
	 */
	LinearLayout llPreviousHistoryDocketNumberOne,llPreviousHistoryDocketNumberTwo,llPreviousHistoryDocketNumberThree,
	                     llPreviousHistoryDocketNumberFour,llPreviousHistoryDocketNumberFive,llPreviousHistoryDocketNumberSix,
	                     llPreviousHistoryDocketNumberSeven,llPreviousHistoryDocketNumberEight,llPreviousHistoryDocketNumberNine,
	                     llPreviousHistoryDocketNumberTen;
	/**
	 * Created in onPreExecute, which AsyncTask runs on the calling thread inside execute(), so it
	 * is set before onCreate returns. onPostExecute, both dialog OK handlers and onDestroy all
	 * dismiss this one instance.
	 */
	ProgressDialog progressDialog;
	SQLiteDatabase sqliteDB;
	DatabaseHelper dbHelper;
	ConnectionDetector mInternetConnectionDetector;
	/**
	 * Ticket number from the "ticketNo" extra, sent as SrNo so the service returns the history of
	 * this ticket.
	 */
	String docketno;
	/**
	 * guid is the session key from the GUID preference, sent with the request and cleared on an
	 * Invalid Session reply. checkActivity holds the "PreviousJobHistory" extra: exactly "PM"
	 * selects PM history, and any other value selects job history.
	 */
	String guid,checkActivity;
	String TAG = "PreviousJobHistory";
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previous_job);
		// The helper and its readable database stay open for the life of the screen and are closed
		// in onDestroy.
		dbHelper = new DatabaseHelper(this, "Siemens",null,DatabaseHelper.DATABASE_VERSION);//2 - version
		sqliteDB = dbHelper.getReadableDatabase();
		// The launching intent must carry extras, because the Bundle is used without a check. It
		// must also supply "PreviousJobHistory", since equals is called on that value below and in
		// doInBackground.
		Bundle bundle           = getIntent().getExtras();
		docketno                = bundle.getString("ticketNo");
		checkActivity           = bundle.getString("PreviousJobHistory");
		
		tvHeaderHistory         = (TextView)findViewById(R.id.tvHeaderHistory);
		
		// The same exact "PM" test picks CallType in doInBackground, so the header and the request
		// always agree on the history type.
		if(checkActivity.equals("PM"))
			tvHeaderHistory.setText("Previous PM");
		else
		{
			tvHeaderHistory.setText("Previous Jobs");
		}
		
		
		Button btnNavigateBack = (Button)findViewById(R.id.btn_navigate_back);
		// Back closes the screen with a left slide, the reverse of the right-to-left slide that
		// commanIntent plays when it opens JobDetails.
		btnNavigateBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		mInternetConnectionDetector = new ConnectionDetector(getApplicationContext());
		
		// Both keys fall back to an empty string when unset. The request is still sent with those
		// values, and the server's reply decides what happens.
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		URL=prefs.getString("URL_LINK", "");
		guid = prefs.getString("GUID", "");
		
		// Every value view must be bound before onPostExecute writes to them. They are, because
		// onPostExecute is posted to the main thread and cannot run until onCreate has returned.
		tvPreviousHistoryOneDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryOneDocketNumberValues);
		tvPreviousHistoryOneDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryOneDiagnosisValues);
		
		tvPreviousHistoryTwoDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryTwoDocketNumberValues);
		tvPreviousHistoryTwoDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryTwoDiagnosisValues);
		
		tvPreviousHistoryThreeDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryThreeDocketNumberValues);
		tvPreviousHistoryThreeDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryThreeDiagnosisValues);
		
		tvPreviousHistoryFourDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryFourDocketNumberValues);
		tvPreviousHistoryFiveDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryFiveDocketNumberValues);
		tvPreviousHistorySixDocketNumber= (TextView)findViewById(R.id.tvPreviousHistorySixDocketNumberValues);
		tvPreviousHistorySevenDocketNumber= (TextView)findViewById(R.id.tvPreviousHistorySevenDocketNumberValues);
		tvPreviousHistoryEightDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryEightDocketNumberValues);
		tvPreviousHistoryNineDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryNineDocketNumberValues);
		tvPreviousHistoryTenDocketNumber= (TextView)findViewById(R.id.tvPreviousHistoryTenDocketNumberValues);
		
		tvPreviousHistoryFourDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryFourDiagnosisValues);
		tvPreviousHistoryFiveDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryFiveDiagnosisValues);
		tvPreviousHistorySixDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistorySixDiagnosisValues);
		tvPreviousHistorySevenDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistorySevenDiagnosisValues);
		tvPreviousHistoryEightDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryEightDiagnosisValues);
		tvPreviousHistoryNineDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryNineDiagnosisValues);
		tvPreviousHistoryTenDiagnosis   = (TextView)findViewById(R.id.tvPreviousHistoryTenDiagnosisValues);
		
		tvPreviousHistoryOneEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryOneEngineerNameValues);
		tvPreviousHistoryTwoEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryTwoEngineerNameValues);
		tvPreviousHistoryThreeEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryThreeEngineerNameValues);
		tvPreviousHistoryFourEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryFourEngineerNameValues);
		tvPreviousHistoryFiveEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryFiveEngineerNameValues);
		tvPreviousHistorySixEngineerName= (TextView)findViewById(R.id.tvPreviousHistorySixEngineerNameValues);
		tvPreviousHistorySevenEngineerName= (TextView)findViewById(R.id.tvPreviousHistorySevenEngineerNameValues);
		tvPreviousHistoryEightEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryEightEngineerNameValues);
		tvPreviousHistoryNineEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryNineEngineerNameValues);
		tvPreviousHistoryTenEngineerName= (TextView)findViewById(R.id.tvPreviousHistoryTenEngineerNameValues);
		
		tvPreviousHistoryOneJobDate = (TextView)findViewById(R.id.tvPreviousHistoryOneJobDateValue);
		tvPreviousHistoryTwoJobDate = (TextView)findViewById(R.id.tvPreviousHistoryTwoJobDateValue);
		tvPreviousHistoryThreeJobDate = (TextView)findViewById(R.id.tvPreviousHistoryThreeJobDateValue);
		tvPreviousHistoryFourJobDate = (TextView)findViewById(R.id.tvPreviousHistoryFourJobDateValue);
		tvPreviousHistoryFiveJobDate = (TextView)findViewById(R.id.tvPreviousHistoryFiveJobDateValue);
		tvPreviousHistorySixJobDate = (TextView)findViewById(R.id.tvPreviousHistorySixJobDateValue);
		tvPreviousHistorySevenJobDate = (TextView)findViewById(R.id.tvPreviousHistorySevenJobDateValue);
		tvPreviousHistoryEightJobDate = (TextView)findViewById(R.id.tvPreviousHistoryEightJobDateValue);
		tvPreviousHistoryNineJobDate = (TextView)findViewById(R.id.tvPreviousHistoryNineJobDateValue);
		tvPreviousHistoryTenJobDate = (TextView)findViewById(R.id.tvPreviousHistoryTenJobDateValue);
		
		// The layout ids of these containers are the case labels in MyTouchListener. Renaming one
		// in the layout without changing its case would make that row fall into the default branch
		// and do nothing.
		llPreviousHistoryDocketNumberOne =(LinearLayout)findViewById(R.id.llPreviousHistoryOneDocketNumberValues);
		llPreviousHistoryDocketNumberTwo =(LinearLayout)findViewById(R.id.llPreviousHistoryTwoDocketNumberValues);
		llPreviousHistoryDocketNumberThree =(LinearLayout)findViewById(R.id.llPreviousHistoryThreeDocketNumberValues);
		llPreviousHistoryDocketNumberFour =(LinearLayout)findViewById(R.id.llPreviousHistoryFourDocketNumberValues);
		llPreviousHistoryDocketNumberFive =(LinearLayout)findViewById(R.id.llPreviousHistoryFiveDocketNumberValues);
		llPreviousHistoryDocketNumberSix =(LinearLayout)findViewById(R.id.llPreviousHistorySixDocketNumberValues);
		llPreviousHistoryDocketNumberSeven =(LinearLayout)findViewById(R.id.llPreviousHistorySevenDocketNumberValues);
		llPreviousHistoryDocketNumberEight =(LinearLayout)findViewById(R.id.llPreviousHistoryEightDocketNumberValues);
		llPreviousHistoryDocketNumberNine =(LinearLayout)findViewById(R.id.llPreviousHistoryNineDocketNumberValues);
		llPreviousHistoryDocketNumberTen =(LinearLayout)findViewById(R.id.llPreviousHistoryTenDocketNumberValues);
		
		// One listener instance serves all ten containers and tells the rows apart by view id.
		MyTouchListener myTouchListener = new MyTouchListener();
		
		// Started before the touch listeners are attached. This order works because the
		// non-cancelable progress dialog covers the screen until onPostExecute has filled the
		// rows.
		PreviousHistoryLoadingProcess previousJobHistroy = new PreviousHistoryLoadingProcess();
		previousJobHistroy.execute();
		
		mInternetConnectionDetector= new ConnectionDetector(this);
		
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
	 * Writes one reply into the ten rows. Parameters come in groups of four per row, in the same
	 * order as the fields inside a record: docket number, date, diagnosis, engineer. That lets a
	 * caller pass split indexes 0 to 3 straight through. Callers pad rows without a record with
	 * "-", the value that the finally block and MyTouchListener test for.
	 */
	private void setTextForTextview(String docketNumberOne,String otJobDate, String diagnosisOne,String engineerNameOne,
			                        String docketNumberTwo, String twJobDate,String diagnosisTwo,String engineerNameTwo,
			                        String docketNumberThree, String trJobDate,String diagnosisThree,String engineerNameThree,
			                        String docketNumberFour,String frJobDate,String diagnosisFour,String engineerNameFour,
			                        String docketNumberFive, String fJobDate,String diagnosisFive,String engineerNameFive,
			                        String docketNumberSix, String sJobDate,String diagnosisSix,String engineerNameSix,
			                        String docketNumberSeven, String sevenJobDate,String diagnosisSeven,String engineerNameSeven,
			                        String docketNumberEight, String eJobDate,String diagnosisEight,String engineerNameEight,
			                        String docketNumberNine, String nJobDate,String diagnosisNine,String engineerNameNine,
			                        String docketNumberTen, String tenJobDate,String diagnosisTen,String engineerNameTen)
	{
		
		tvPreviousHistoryOneDocketNumber.setText(docketNumberOne);
		tvPreviousHistoryOneDiagnosis.setText(diagnosisOne);
		tvPreviousHistoryOneEngineerName.setText(engineerNameOne);
		
		tvPreviousHistoryTwoDocketNumber.setText(docketNumberTwo);
		tvPreviousHistoryTwoDiagnosis.setText(diagnosisTwo);
		tvPreviousHistoryTwoEngineerName.setText(engineerNameTwo);
		
		tvPreviousHistoryThreeDocketNumber.setText(docketNumberThree);
		tvPreviousHistoryThreeDiagnosis.setText(diagnosisThree);
		tvPreviousHistoryThreeEngineerName.setText(engineerNameThree);
		
		tvPreviousHistoryFourDocketNumber.setText(docketNumberFour);
		tvPreviousHistoryFourDiagnosis.setText(diagnosisFour);
		tvPreviousHistoryFourEngineerName.setText(engineerNameFour);
		
		tvPreviousHistoryFiveDocketNumber.setText(docketNumberFive);
		tvPreviousHistoryFiveDiagnosis.setText(diagnosisFive);
		tvPreviousHistoryFiveEngineerName.setText(engineerNameFive);
		
		tvPreviousHistorySixDocketNumber.setText(docketNumberSix);
		tvPreviousHistorySixDiagnosis.setText(diagnosisSix);
		tvPreviousHistorySixEngineerName.setText(engineerNameSix);
		
		tvPreviousHistorySevenDocketNumber.setText(docketNumberSeven);
		tvPreviousHistorySevenDiagnosis.setText(diagnosisSeven);
		tvPreviousHistorySevenEngineerName.setText(engineerNameSeven);
		
		tvPreviousHistoryEightDocketNumber.setText(docketNumberEight);
		tvPreviousHistoryEightDiagnosis.setText(diagnosisEight);
		tvPreviousHistoryEightEngineerName.setText(engineerNameEight);
		
		tvPreviousHistoryNineDocketNumber.setText(docketNumberNine);
		tvPreviousHistoryNineDiagnosis.setText(diagnosisNine);
		tvPreviousHistoryNineEngineerName.setText(engineerNameNine);
		
		tvPreviousHistoryTenDocketNumber.setText(docketNumberTen);
		tvPreviousHistoryTenDiagnosis.setText(diagnosisTen);
		tvPreviousHistoryTenEngineerName.setText(engineerNameTen);
		
		// Dates are written after the other three fields, but each one still goes to its own row,
		// so the order of these calls has no visible effect.
		tvPreviousHistoryOneJobDate.setText(otJobDate);
		tvPreviousHistoryTwoJobDate.setText(twJobDate);
		tvPreviousHistoryThreeJobDate.setText(trJobDate);
		tvPreviousHistoryFourJobDate.setText(frJobDate);
		tvPreviousHistoryFiveJobDate.setText(fJobDate);
		tvPreviousHistorySixJobDate.setText(sJobDate);
		tvPreviousHistorySevenJobDate.setText(sevenJobDate);
		tvPreviousHistoryEightJobDate.setText(eJobDate);
		tvPreviousHistoryNineJobDate.setText(nJobDate);
		tvPreviousHistoryTenJobDate.setText(tenJobDate);
	}
	
	/**
	 * Turns a touch on a row into navigation. A row whose docket number is real opens its job
	 * details, and a row showing "-" shows a "No Data Found" message instead.
	 */
	public class MyTouchListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) 
		{
			// Acting only on ACTION_DOWN means each gesture triggers once, on the press. The MOVE
			// and UP events of the same gesture skip the switch.
			if(motionevent.getAction()==MotionEvent.ACTION_DOWN)
			{
				switch (view.getId()) 
				{
				case R.id.llPreviousHistoryOneDocketNumberValues:
					// The test trims, so " - " also counts as no data. The docket text passed on
					// to commanIntent is not trimmed.
					if(!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-"))
					{
						// The docket number becomes the "ticketNo" for JobDetails, so each tap
						// opens a new details screen on top of this one.
						commanIntent(tvPreviousHistoryOneDocketNumber.getText().toString());
					}
					else
					{
						// Shown for rows padded by onPostExecute, which are also the rows left
						// without an underline.
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryTwoDocketNumberValues:
					if(!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryTwoDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryThreeDocketNumberValues:
					if(!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryThreeDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryFourDocketNumberValues:
					if(!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryFourDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryFiveDocketNumberValues:
					if(!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryFiveDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistorySixDocketNumberValues:
					if(!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistorySixDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistorySevenDocketNumberValues:
					if(!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistorySevenDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryEightDocketNumberValues:
					if(!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryEightDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryNineDocketNumberValues:
					if(!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryNineDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				case R.id.llPreviousHistoryTenDocketNumberValues:
					if(!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-"))
					{
						commanIntent(tvPreviousHistoryTenDocketNumber.getText().toString());
					}
					else
					{
						alert("No Data Found");
					}
					break;
				// Any other view reaching this listener is ignored, but the event is still
				// consumed by the return below.
				default:
					break;
				}
			}
			
			// Returning true consumes every event, including the ignored ones. Any click handling
			// the containers might have never sees these gestures.
			return true;
		}
		
	}
	
	/**
	 * Opens JobDetails for the given docket number if the detector reports a connection, and
	 * otherwise only shows a toast. Nothing is queued, so the user must tap again once a
	 * connection is back.
	 */
	public void commanIntent(String mDocketNumber)
	{
		if(mInternetConnectionDetector.isConnectingToInternet())
		{
			Intent details2 = new Intent(PreviousJobHistory.this,JobDetails.class);
			// The extra key matches the one this screen reads in onCreate, so JobDetails receives
			// the earlier docket as its ticket.
			details2.putExtra("ticketNo", mDocketNumber);
		    startActivity(details2);
		    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
			// The toast is the only feedback on this path. No dialog is shown and the row state
			// does not change.
			Toast.makeText(PreviousJobHistory.this, "Please Check Your Network Connection", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * Fetches the history off the main thread and applies it on the main thread. execute() is
	 * called with no arguments and params is never read; only the String result type carries data.
	 */
	class PreviousHistoryLoadingProcess extends AsyncTask<String, String, String>
	{
		/**
		 * Runs on the main thread inside execute(), before doInBackground starts.
		 */
		protected void onPreExecute() 
		{
			super.onPreExecute();
			try
			{
				progressDialog = new ProgressDialog(PreviousJobHistory.this);
				progressDialog.setMessage("Fetching Job Details...");
				// Not cancelable and indeterminate. Back cannot close it; only onPostExecute, a
				// dialog's OK button or onDestroy dismiss it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
			catch(WindowManager.BadTokenException e)
			{
				// show() throws BadTokenException when the activity's window is no longer valid.
				// Catching it lets the task go on to doInBackground even without a visible dialog.
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Stays null if building or sending the request throws, and onPostExecute receives
			// that null.
			String st = null;
			SoapObject request = null;
			try{
				
				/*Client Side Request Method*/
				
                request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME1);
                // These three property names are the parameters the service method receives.
                // CallType is "PM" only when checkActivity is exactly "PM" and "Job" otherwise,
                // which mirrors the header chosen in onCreate.
                request.addProperty("guid", guid);
                request.addProperty("SrNo", docketno);
                request.addProperty("CallType", checkActivity.equals("PM") ? "PM" : "Job");
                
                Connection con = new Connection();
                // The returned string goes unchanged to onPostExecute. That method expects a JSON
                // object holding either a Result or an Exception key.
                st=con.checkprogress(request, SOAP_ACTION1, URL);
				 				
			}catch(Exception e){ e.printStackTrace(); }
			
			// Whatever is returned here, including null, becomes the result argument of
			// onPostExecute.
			return st;
		}  
		
		/**
		 * Runs on the main thread. A null or non-JSON result makes the JSONObject constructor
		 * throw inside the try; the exception is logged, the finally block still runs, and the
		 * dialog is then dismissed. An object with neither key changes no row text.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			
			try
			{
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Result")) 
				{
					// Records are separated by '~'; each holds docket number, date, diagnosis and engineer separated by '^'
					String strTicketHistories = jobj.getString("Result");
					// String.split drops trailing empty strings. So "A^d^g^e~" gives one record,
					// and a Result made only of tildes gives zero, the one way to reach the
					// all-dash branch. An empty Result gives one empty record, not zero.
					String splitTildes[]=strTicketHistories.split("\\~");
					
					Log.i(TAG, "whole History "+strTicketHistories);
					Log.i(TAG, "Length After Splitting ~ "+splitTildes.length);
					
					// Every row gets "-", so the finally block underlines nothing and every tap
					// shows "No Data Found".
					if(splitTildes.length==0)
					{
						setTextForTextview("-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-","-", "-","-","-");
					}
					else if(splitTildes.length==1)
					{
						// The -1 limit keeps trailing empty fields, so "123^d^^" yields four
						// entries and indexes 2 and 3 exist. A record with fewer than three carets
						// throws ArrayIndexOutOfBoundsException before setTextForTextview runs, so
						// no row text changes. An empty Result ends up here and leaves row one to
						// the finally block.
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						
						// Example: Result "T1^d1^g1^e1" fills row one with T1, d1, g1 and e1, and
						// rows two to ten get "-".
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					else if(splitTildes.length==2)
					{
						// Each record is split on its own, so one short record throws for the
						// whole reply, even if the other record is complete.
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						
						Log.i(TAG, "splitFirstCaps[0] "+splitFirstCaps[0]);//docketnumber
						Log.i(TAG, "splitFirstCaps[1] "+splitFirstCaps[1]);//on site date
						Log.i(TAG, "splitFirstCaps[1] "+splitFirstCaps[1]);
						
						Log.i(TAG, "splitSecondCaps[0] "+splitSecondCaps[0]);
						Log.i(TAG, "splitSecondCaps[1] "+splitSecondCaps[1]);
						Log.i(TAG, "splitSecondCaps[1] "+splitSecondCaps[1]);
						
						// Example: "T1^d1^g1^e1~T2^d2^g2^e2" fills rows one and two in reply order
						// and pads rows three to ten.
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==3)
					{
						// The branches for three to nine records follow the same pattern: rows one
						// to n come from records 0 to n-1, and the remaining rows are padded with
						// "-".
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==4)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					else if(splitTildes.length==5)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==6)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						String splitSixCaps[] = splitTildes[5].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						splitSixCaps[0],splitSixCaps[1],splitSixCaps[2],splitSixCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==7)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						String splitSixCaps[] = splitTildes[5].split("\\^", -1);
						String splitSevenCaps[] = splitTildes[6].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						splitSixCaps[0],splitSixCaps[1],splitSixCaps[2],splitSixCaps[3],
						splitSevenCaps[0],splitSevenCaps[1],splitSevenCaps[2],splitSevenCaps[3],
						"-","-","-","-",
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==8)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						String splitSixCaps[] = splitTildes[5].split("\\^", -1);
						String splitSevenCaps[] = splitTildes[6].split("\\^", -1);
						String splitEightCaps[] = splitTildes[7].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						splitSixCaps[0],splitSixCaps[1],splitSixCaps[2],splitSixCaps[3],
						splitSevenCaps[0],splitSevenCaps[1],splitSevenCaps[2],splitSevenCaps[3],
						splitEightCaps[0],splitEightCaps[1],splitEightCaps[2],splitEightCaps[3],
						"-","-","-","-",
						"-","-","-","-");
					}
					
					else if(splitTildes.length==9)
					{
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						String splitSixCaps[] = splitTildes[5].split("\\^", -1);
						String splitSevenCaps[] = splitTildes[6].split("\\^", -1);
						String splitEightCaps[] = splitTildes[7].split("\\^", -1);
						String splitNineCaps[] = splitTildes[8].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						splitSixCaps[0],splitSixCaps[1],splitSixCaps[2],splitSixCaps[3],
						splitSevenCaps[0],splitSevenCaps[1],splitSevenCaps[2],splitSevenCaps[3],
						splitEightCaps[0],splitEightCaps[1],splitEightCaps[2],splitEightCaps[3],
						splitNineCaps[0],splitNineCaps[1],splitNineCaps[2],splitNineCaps[3],
						"-","-","-","-");
					}
					
					else if(splitTildes.length==10)
					{
						// Ten records fill every row with no padding. Eleven or more match no
						// branch, so no row text is set and only the finally block's formatting
						// runs.
						String splitFirstCaps[] = splitTildes[0].split("\\^", -1);
						String splitSecondCaps[] = splitTildes[1].split("\\^", -1);
						String splitThirdCaps[] = splitTildes[2].split("\\^", -1);
						String splitFourthCaps[] = splitTildes[3].split("\\^", -1);
						String splitFifthCaps[] = splitTildes[4].split("\\^", -1);
						String splitSixCaps[] = splitTildes[5].split("\\^", -1);
						String splitSevenCaps[] = splitTildes[6].split("\\^", -1);
						String splitEightCaps[] = splitTildes[7].split("\\^", -1);
						String splitNineCaps[] = splitTildes[8].split("\\^", -1);
						String splitTenCaps[] = splitTildes[9].split("\\^", -1);
						
						setTextForTextview(splitFirstCaps[0],splitFirstCaps[1],splitFirstCaps[2],splitFirstCaps[3], 
						splitSecondCaps[0],splitSecondCaps[1],splitSecondCaps[2],splitSecondCaps[3],
						splitThirdCaps[0],splitThirdCaps[1],splitThirdCaps[2],splitThirdCaps[3],
						splitFourthCaps[0],splitFourthCaps[1],splitFourthCaps[2],splitFourthCaps[3],
						splitFifthCaps[0],splitFifthCaps[1],splitFifthCaps[2],splitFifthCaps[3],
						splitSixCaps[0],splitSixCaps[1],splitSixCaps[2],splitSixCaps[3],
						splitSevenCaps[0],splitSevenCaps[1],splitSevenCaps[2],splitSevenCaps[3],
						splitEightCaps[0],splitEightCaps[1],splitEightCaps[2],splitEightCaps[3],
						splitNineCaps[0],splitNineCaps[1],splitNineCaps[2],splitNineCaps[3],
						splitTenCaps[0],splitTenCaps[1],splitTenCaps[2],splitTenCaps[3]);
					}
				}
				else if (jobj.has("Exception")) 
				{
					// The server's message text is shown to the user as is. Its exact value
					// decides between the two branches below.
					final	String	exceptionMessage  = jobj.getString("Exception");
					// Only the exact string "Invalid Session" ends the session. Any other message,
					// including one that differs only in case, takes the plain dialog below.
					if(exceptionMessage.equals("Invalid Session"))
					{
						AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousJobHistory.this);
						altDialog.setMessage(exceptionMessage);
						// Not cancelable, so the user can only leave through OK, which always
						// leads to the login screen.
						altDialog.setCancelable(false);
						altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int whichButton)
							{
									
								// CLEAR_TOP with NEW_TASK closes any activities above an existing
								// LoginActivity in its task, so screens opened in this session do
								// not stay behind the login. The "finishingallact" extra is passed
								// on for LoginActivity.
								Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("finishingallact", "yes");
									startActivity(intent);
									// Stops the location service started elsewhere, so it no
									// longer runs once the session is gone.
									stopService(new Intent(PreviousJobHistory.this,UpdateEngineerLocation.class));
									finish();
									finish();
									
								// finish() only schedules teardown, so these lines still run.
								// commit() writes the empty GUID synchronously, so the rejected
								// session key is not sent again on the next request.
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PreviousJobHistory.this);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("GUID", "");
								editor.commit();
							}
						});
						altDialog.show();
					}
					 else
					{
						 // Any other server message gets a single-OK dialog, and the screen stays
						 // open with whatever row text it had.
						 AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousJobHistory.this);
						
						 altDialog.setMessage(exceptionMessage);
							altDialog.setCancelable(false);
							altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int whichButton)
								{
								
									 // onPostExecute also dismisses the progress dialog right
									 // after building this dialog, so by the time OK is pressed
									 // this call usually has no effect.
									 progressDialog.dismiss();
								}
								
							});
							altDialog.show();
					}
				}
			}
			catch(Exception e)
			{
				// Swallowed here so that the finally block and the dismiss after it still run on a
				// bad reply.
				e.printStackTrace();
			}
			finally
			{
				// Runs after every outcome, including parse failures. If row one's docket text is
				// blank, it becomes "-", so a tap on row one shows "No Data Found" instead of
				// opening JobDetails with an empty ticket.
				if(tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals(""))
				{
					tvPreviousHistoryOneDocketNumber.setText("-");
				}
				
				// An underline marks a docket as tappable. The trimmed "-" test is the same one
				// MyTouchListener makes, so the underlined rows are the ones that open details.
				if(!tvPreviousHistoryOneDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryOneDocketNumber.setPaintFlags(tvPreviousHistoryOneDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				else
				{
					tvPreviousHistoryOneDocketNumber.setText("-");
				}
				
				// Rows two to ten get only the underline step. A blank docket there does not equal
				// "-", so it is treated like a real number both here and in MyTouchListener.
				if(!tvPreviousHistoryTwoDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryTwoDocketNumber.setPaintFlags(tvPreviousHistoryTwoDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				
				if(!tvPreviousHistoryThreeDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryThreeDocketNumber.setPaintFlags(tvPreviousHistoryThreeDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistoryFourDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryFourDocketNumber.setPaintFlags(tvPreviousHistoryFourDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistoryFiveDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryFiveDocketNumber.setPaintFlags(tvPreviousHistoryFiveDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistorySixDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistorySixDocketNumber.setPaintFlags(tvPreviousHistorySixDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistorySevenDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistorySevenDocketNumber.setPaintFlags(tvPreviousHistorySevenDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistoryEightDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryEightDocketNumber.setPaintFlags(tvPreviousHistoryEightDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistoryNineDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryNineDocketNumber.setPaintFlags(tvPreviousHistoryNineDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				if(!tvPreviousHistoryTenDocketNumber.getText().toString().trim().equals("-"))
				{
					tvPreviousHistoryTenDocketNumber.setPaintFlags(tvPreviousHistoryTenDocketNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
			}
			// Reached on every path, because the catch above swallows all exceptions. When the
			// Invalid Session or other-message dialog was just shown, this removes the progress
			// dialog underneath it.
			progressDialog.dismiss();
		
	    }
	}
	/**
	 * Shows a modal message with one OK button and no way to cancel. It is used by MyTouchListener
	 * for rows without data.
	 */
	public void alert(String msg)
	{
		AlertDialog.Builder altDialog = new AlertDialog.Builder(PreviousJobHistory.this);
		altDialog.setMessage(msg);
		altDialog.setCancelable(false);
		altDialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			
			{
				 // The progress dialog is normally gone by the time rows can be tapped, so this
				 // call then has no effect.
				 progressDialog.dismiss();
			}
		});
		altDialog.show();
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
