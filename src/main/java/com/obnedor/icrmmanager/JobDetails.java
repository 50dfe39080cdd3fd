package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obnedor.icrmmanager.adapter.JobDetailsAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.JobForm;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows every field of the call in the "ticketNo" extra, fetched online with GetCallDetails, one
 * field/value row each. A link row ("url^label") opens Reports on the url, and a related docket
 * row ("ticket^DocketNo") opens this screen for that docket.
 */
public class JobDetails extends Activity {

	private static String SOAP_ACTION = "Synergy.ICRM/GetCallDetails";
	private static String METHOD_NAME = "GetCallDetails";
	String URL, guid, docketno;
	ListView lvJobDetails;
	ProgressDialog progressDialog;
	ConnectionDetector cd;
	/** One map per row, keyed "field" and "value" as JobDetailsAdapter reads them. */
	ArrayList<HashMap<String, String>> detailsList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_details);
		cd = new ConnectionDetector(getApplicationContext());
		// The history screens pass the docket as the row shows it, so it is trimmed here.
		docketno = getIntent().getStringExtra("ticketNo").trim();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		URL = prefs.getString("URL_LINK", "");
		guid = prefs.getString("GUID", "");

		Button btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnNavigateBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		lvJobDetails = (ListView) findViewById(R.id.lvJobDetails);
		lvJobDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same tests as the adapter's, in the same order, so a tap acts on what the
				// row shows underlined. Plain rows do nothing.
				String value = detailsList.get(position).get("value");
				Intent next;
				if (value.contains("http://") || value.contains("https://")) {
					String[] separated = value.split("\\^");
					next = new Intent(JobDetails.this, Reports.class);
					next.putExtra("URL", separated[0]);
					next.putExtra("Title", separated[separated.length > 1 ? 1 : 0]);
				} else if (value.contains("^DocketNo")) {
					next = new Intent(JobDetails.this, JobDetails.class);
					next.putExtra("ticketNo", value.split("\\^")[0]);
				} else {
					return;
				}
				if (cd.isConnectingToInternet()) {
					startActivity(next);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					JobForm.showAlertDialog(JobDetails.this, "Please Check Your Network Connection", false);
				}
			}
		});

		if (cd.isConnectingToInternet()) {
			new CallDetailsLoadingProcess().execute();
		} else {
			JobForm.showAlertDialog(JobDetails.this, "Please Check Your Network Connection", false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Fetches the details off the UI thread and fills the list afterwards; an Exception reply or
	 * a connection failure is shown in an alert and leaves the list empty.
	 */
	class CallDetailsLoadingProcess extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(JobDetails.this);
			progressDialog.setMessage("Fetching Job Details...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME);
			request.addProperty("guid", guid);
			request.addProperty("TicketNo", docketno);
			try {
				return new Connection().checkprogress(request, SOAP_ACTION, URL);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("CallDetails")) {
					JSONArray rows = jobj.getJSONArray("CallDetails");
					for (int i = 0; i < rows.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("field", rows.getJSONObject(i).getString("Field"));
						map.put("value", rows.getJSONObject(i).getString("Value"));
						detailsList.add(map);
					}
					lvJobDetails.setAdapter(new JobDetailsAdapter(JobDetails.this, detailsList));
				} else if (jobj.has("Exception") && jobj.getString("Exception").equals("Invalid Session")) {
					// As the history screens: back to the login screen with the session cleared.
					AlertDialog.Builder alert = new AlertDialog.Builder(JobDetails.this);
					alert.setMessage("Invalid Session");
					alert.setCancelable(false);
					alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("finishingallact", "yes");
							startActivity(intent);
							stopService(new Intent(JobDetails.this, UpdateEngineerLocation.class));
							finish();
							PreferenceManager.getDefaultSharedPreferences(JobDetails.this).edit().putString("GUID", "").commit();
						}
					});
					alert.show();
				} else if (jobj.has("Exception")) {
					JobForm.showAlertDialog(JobDetails.this, jobj.getString("Exception"), false);
				}
			} catch (Exception e) {
				// Not JSON: the helper's own text ("Timeout", "Invalid URL", ...), or null.
				e.printStackTrace();
				JobForm.showAlertDialog(JobDetails.this, result == null ? "Cannot connect to server" : result, false);
			}
		}
	}
}
