/*
 * Sends the typed URL, user name and password to the Login SOAP method on a background task. When
 * the reply carries a GUID, it stores that URL and the reply's settings in the default preferences
 * before opening HomeMenu. On the next launch onCreate tests the stored GUID, and a non-empty one
 * skips the form entirely. Failures keep the form open: a null result, "Timeout", a JSON reply
 * without GUID and a non-JSON reply each end in a toast or an alert.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.JobForm;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The launcher. Signs the engineer in on the service whose URL is typed here and keeps the
 * session and the engineer's settings in the preferences the other screens read. With a stored
 * session it goes straight to the home menu.
 */
public class LoginActivity extends Activity {

	private static final String METHOD_NAME_LOGIN = "Login";
	private static final String SOAP_ACTION_LOGIN = "Synergy.ICRM/Login";

	EditText etURL, etUserName, etPassword;
	Button btnLogin;
	ConnectionDetector cd;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// This return comes before setContentView, so no views or listeners are set up on this
		// path; openHomeMenu also finishes the activity.
		if (!preferences.getString("GUID", "").equals("")) {
			openHomeMenu();
			return;
		}
		setContentView(R.layout.activity_login);
		cd = new ConnectionDetector(getApplicationContext());

		etURL = (EditText) findViewById(R.id.etURL);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// URL_LINK is written only after a successful login, so the field holds the last URL that
		// worked, or stays empty on first use.
		etURL.setText(preferences.getString("URL_LINK", ""));

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = etURL.getText().toString().trim();
				String userName = etUserName.getText().toString().trim();
				// The password is not trimmed, so leading or trailing spaces are sent as typed.
				String password = etPassword.getText().toString();
				if (url.equals("")) {
					JobForm.showAlertDialog(LoginActivity.this, "URL can't be Empty", false);
				} else if (userName.equals("")) {
					JobForm.showAlertDialog(LoginActivity.this, "User Name can't be Empty", false);
				} else if (password.equals("")) {
					JobForm.showAlertDialog(LoginActivity.this, "Password can't be Empty", false);
				} else if (!cd.isConnectingToInternet()) {
					JobForm.showAlertDialog(LoginActivity.this, "Please Check Your Network Connection", false);
				} else {
					new LoginProcess().execute(url, userName, password);
				}
			}
		});
	}

	/**
	 * Opens the home menu and passes on finishingallact, which its logout reads.
	 */
	private void openHomeMenu() {
		Intent in = new Intent(LoginActivity.this, HomeMenu.class);
		// Passed on unchanged from the intent that opened this screen; an invalid-session relaunch
		// sends "yes", and after a new login that value still reaches HomeMenu.
		in.putExtra("finishingallact", getIntent().getStringExtra("finishingallact"));
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Finishing removes the login screen from the back stack, so Back from HomeMenu does not
		// return to it.
		finish();
	}

	/**
	 * Sends Login with the URL, user name and password in params; a GUID reply starts the
	 * session.
	 */
	class LoginProcess extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String st = null;
			// Kept in a field because onPostExecute, which AsyncTask runs after this method
			// returns, stores it as URL_LINK.
			url = params[0];
			try {
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_LOGIN);
				request.addProperty("uname", params[1]);
				request.addProperty("pwd", params[2]);
				st = new Connection().checkprogress(request, SOAP_ACTION_LOGIN, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.equals("Timeout")) {
				Toast.makeText(getApplicationContext(), "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("GUID")) {
					// DATE is the service's clock less the device's, added to every time stamp
					// the app sends.
					preferences.edit()
							.putString("URL_LINK", url)
							.putString("GUID", jobj.getString("GUID"))
							.putString("Username", jobj.getString("Username"))
							.putString("EngineerCode", jobj.getString("EngineerCode"))
							.putString("GPS", jobj.getString("GPS"))
							.putString("Flag", jobj.getString("Flag"))
							.putString("OffLineLimit", jobj.getString("OffLineLimit"))
							.putString("Type", jobj.getString("Type"))
							.putString("MaterialType_Option", jobj.getString("MaterialType_Option"))
							.putString("HoursSpent_Option", jobj.getString("HoursSpent_Option"))
							.putLong("GMT", Long.parseLong(jobj.getString("GMT")))
							.putLong("DATE", Long.parseLong(jobj.getString("ServerTime")) - System.currentTimeMillis())
							.commit();
					// commit() writes synchronously, so the preferences are stored before HomeMenu
					// starts. A ServerTime of 5000 against a device clock of 2000 stores a DATE of
					// 3000.
					openHomeMenu();
				} else {
					// A reply without an Exception key throws JSONException here, and the catch
					// then shows the raw reply.
					JobForm.showAlertDialog(LoginActivity.this, jobj.getString("Exception"), false);
				}
			} catch (JSONException e) {
				// not a reply of the service: the connection's own message, such as "Invalid URL"
				JobForm.showAlertDialog(LoginActivity.this, result, false);
			}
		}
	}
}
