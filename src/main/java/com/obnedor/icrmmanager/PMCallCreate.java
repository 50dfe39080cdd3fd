/*
 * Gives one form two layouts. For "spares" the call section (llCall) is hidden and a material type
 * list from tbl_material_master is shown; for other call types the spares section (llSpares) is
 * hidden. The save click asks missing() for the first problem and, if there is none, sends all
 * eight field values through CreateCallProcess. CreateCallProcess reads GUID and URL_LINK from the
 * preferences stored at login. A reply's Result is the ticket number shown on success, and any
 * other reply is shown as an alert.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.JobForm;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Creates a call online through CreateCall: the "CallType" extra is "Complaint" or "PM" (a new
 * call for a customer) or "spares" (a spare used on the job "ticketNo").
 */
public class PMCallCreate extends Activity {

	private static final String METHOD_NAME = "CreateCall";
	private static final String SOAP_ACTION = "Synergy.ICRM/" + METHOD_NAME;

	Button btnNavigateBack, btnSave;
	EditText etCustomer, etContactPerson, etContactNo, etProductCategory, etProductDescription, etQuantity, etRemarks;
	Spinner spMaterialType;
	String strCallType, docketno;
	/**
	 * True only for the "spares" call type; it decides the layout, the checks in missing(),
	 * whether a material type is sent, and the success message.
	 */
	boolean spares;
	ConnectionDetector cd;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_call_create);
		cd = new ConnectionDetector(getApplicationContext());
		btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnSave = (Button) findViewById(R.id.btnSave);
		etCustomer = (EditText) findViewById(R.id.etCustomer);
		etContactPerson = (EditText) findViewById(R.id.etContactPerson);
		etContactNo = (EditText) findViewById(R.id.etContactNo);
		etProductCategory = (EditText) findViewById(R.id.etProductCategory);
		etProductDescription = (EditText) findViewById(R.id.etProductDescription);
		etQuantity = (EditText) findViewById(R.id.etQuantity);
		etRemarks = (EditText) findViewById(R.id.etRemarks);
		spMaterialType = (Spinner) findViewById(R.id.spMaterialType);
		TextView tvHeader = (TextView) findViewById(R.id.tvHeaderCallCreate);

		strCallType = getIntent().getStringExtra("CallType");
		spares = strCallType.equals("spares");
		if (spares) {
			docketno = getIntent().getStringExtra("ticketNo");
			tvHeader.setText("Spare Used");
			((TextView) findViewById(R.id.tvDocketNo)).setText(docketno);
			findViewById(R.id.llCall).setVisibility(View.GONE);
			SyncDBAdapter syncDBAdapter = new SyncDBAdapter(this);
			SQLiteDatabase sqliteDB = syncDBAdapter.open().getDatabaseInstance();
			spMaterialType.setAdapter(JobForm.choices(this, sqliteDB, "Select DISTINCT MATERIAL_TYPE from tbl_material_master"));
			// The database only fills the material list, so it is closed as soon as the spinner
			// has its adapter.
			syncDBAdapter.close();
		} else {
			// Only a spares request carries a docket; for a new call TicketNo goes out empty.
			docketno = "";
			// The header reads, for example, "PM Call" or "Complaint Call" from the call type.
			tvHeader.setText(strCallType + " Call");
			findViewById(R.id.llSpares).setVisibility(View.GONE);
		}

		btnNavigateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = missing();
				if (message != null) {
					JobForm.showAlertDialog(PMCallCreate.this, message, false);
				} else {
					// The fields of the other kind are hidden, so they go as ""
					new CreateCallProcess().execute(text(etCustomer), text(etContactPerson), text(etContactNo),
							text(etProductCategory), text(etProductDescription),
							spares ? spMaterialType.getSelectedItem().toString() : "", text(etQuantity), text(etRemarks));
				}
			}
		});
	}

	/**
	 * The message for the first required field left empty, or for no network; null when the call
	 * can be sent.
	 */
	private String missing() {
		if (spares) {
			// Position 0 of the material list is the entry treated as no choice.
			if (spMaterialType.getSelectedItemPosition() == 0) {
				return "Please select a Material Type!";
			}
			// For spares only the material type and the quantity are checked, and the quantity's
			// text is not tested as a number.
			if (text(etQuantity).equals("")) {
				return "Quantity can't be Empty";
			}
		} else {
			// For a new call only these four fields are required; Product Description and Remarks
			// may be left empty.
			if (text(etCustomer).equals("")) {
				return "Customer can't be Empty";
			}
			if (text(etContactPerson).equals("")) {
				return "Contact Person can't be Empty";
			}
			if (text(etContactNo).equals("")) {
				return "Contact No can't be Empty";
			}
			if (text(etProductCategory).equals("")) {
				return "Product Category can't be Empty";
			}
		}
		// Checked last, so a missing field is reported first even without network; an empty
		// Customer while offline shows "Customer can't be Empty".
		if (!cd.isConnectingToInternet()) {
			return "Please Check Your Network Connection";
		}
		return null;
	}

	private static String text(EditText editText) {
		// Both the checks and the values sent go through this trim, so a field holding only spaces
		// counts as empty and is sent as an empty string.
		return editText.getText().toString().trim();
	}

	/**
	 * Sends CreateCall with Account, ContactPerson, ContactNo, ProductCategory, ProductDescription,
	 * MaterialType, Quantity and Remarks, in that order of params.
	 */
	class CreateCallProcess extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(PMCallCreate.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PMCallCreate.this);
			SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME);
			// Read in the background on each send, so the GUID and URL of the current session are
			// the ones used.
			request.addProperty("guid", preferences.getString("GUID", ""));
			request.addProperty("CallType", strCallType);
			request.addProperty("TicketNo", docketno);
			request.addProperty("Account", params[0]);
			request.addProperty("ContactPerson", params[1]);
			request.addProperty("ContactNo", params[2]);
			request.addProperty("ProductCategory", params[3]);
			request.addProperty("ProductDescription", params[4]);
			request.addProperty("MaterialType", params[5]);
			request.addProperty("Quantity", params[6]);
			request.addProperty("Remarks", params[7]);
			try {
				return new Connection().checkprogress(request, SOAP_ACTION, preferences.getString("URL_LINK", ""));
			} catch (Exception e) {
				e.printStackTrace();
				// Returning text here gives onPostExecute's equals call a string to compare; the
				// text is not JSON, so the parse fails and the catch shows it as the alert.
				return "Cannot connect to server";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result.equals("Timeout")) {
				Toast.makeText(PMCallCreate.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jobj = new JSONObject(result);
				// A Result key marks success and holds the new ticket number; a Result of 1234
				// shows "Call Created Successfully. Ticket No: 1234" for a new call.
				if (jobj.has("Result")) {
					JobForm.showAlertDialog(PMCallCreate.this, spares ? "Spares Saved for Ticket No: " + jobj.getString("Result")
							: "Call Created Successfully. Ticket No: " + jobj.getString("Result"), true);
				} else {
					// A reply with neither Result nor Exception throws JSONException here, and the
					// raw reply is shown instead.
					JobForm.showAlertDialog(PMCallCreate.this, jobj.getString("Exception"), false);
				}
			} catch (JSONException e) {
				// Not a reply of the service: the connection's own message
				JobForm.showAlertDialog(PMCallCreate.this, result, false);
			}
		}
	}
}
