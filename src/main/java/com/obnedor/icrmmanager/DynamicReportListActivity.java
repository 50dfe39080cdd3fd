/*
 * Shows a list of reports fetched from a SOAP service, opens the chosen report in the Reports
 * screen, and offers a logout that asks for confirmation first. On creation it reads the saved
 * session GUID and server URL from the default shared preferences. If the device is online it then
 * runs GetReportsList, whose reply fills three parallel lists of titles, links and types. A row
 * tap uses its position to pick the matching link, title and type for the Reports intent. Logout
 * runs LogoutProcess in the background. When the reply carries a GUID, it blanks the saved session
 * values, stops three services, closes activities and ends the process.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.icrmmanager.adapter.DynamicReportListAdapeter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.ConnectionDetector;
import com.obnedor.icrmmanager.helper.FinishAllActivity;
import com.obnedor.icrmmanager.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class DynamicReportListActivity extends Activity {

    ConnectionDetector                      cd;
    SharedPreferences                       preferences;
    /**
     * Static and set from the "URL_LINK" preference only when the logout button is pressed, and
     * read only by LogoutProcess. Report loading uses serverURL instead.
     */
    private static String                   URL;
    /**
     * Session id read in onCreate and again at logout. It is sent as the "guid" property on logout
     * and as "GUID" on the report request.
     */
    private String                          guid;
    private String                          serverURL;

    private static String                   SOAP_ACTION_LOGOUT = "Synergy.ICRM/Logout";
    private static String                   METHOD_NAME_LOGOUT = "Logout";

    private static final String             SOAP_ACTION_REPORTS = "Synergy.ICRM/fnReportsList_new";
    private static final String             METHOD_NAME_REPORTS = "fnReportsList_new";

    ListView                                lvRepotsList;
    ConnectionDetector                      mNetworkDetector;
    Boolean                                 isInternetPresent = false;
    DynamicReportListAdapeter               DRAdapeter;
    /**
     * The three lists run in parallel: index i in each holds the link, title and type of the same
     * report, and list row i shows title i. GetReportsList adds to all three together or skips the
     * entry, so their sizes stay equal.
     */
    ArrayList<String>                       listReportsLink = new ArrayList<>();
    ArrayList<String>                       listReportsTitle = new ArrayList<>();
    ArrayList<String>                       listReportsType = new ArrayList<>();
    /**
     * Key under which each row map carries its title for the adapter.
     */
    public static final String              REPORT_TITLE = "list_reports_title";
    public static final String              REPORT_LINK = "list_reports_LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState
    ){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_reports);

        // Two detectors are kept. cd, bound to the application context, serves logout and is
        // rebuilt on each logout tap. mNetworkDetector, bound to this activity, gates loading and
        // row taps.
        cd                  = new ConnectionDetector(getApplicationContext());
        mNetworkDetector    = new ConnectionDetector(this);
        preferences         = PreferenceManager.getDefaultSharedPreferences(this);

        guid                =  preferences.getString("GUID", "");
        serverURL           =  preferences.getString("URL_LINK", "");
        // Snapshot taken once here; the logout Yes handler refreshes it just before deciding
        // whether to send the request.
        isInternetPresent   =  cd.isConnectingToInternet();

        lvRepotsList            = (ListView)findViewById(R.id.lvDynamicReportsList);
        Button btnNavigateBack  = (Button) findViewById(R.id.btn_navigate_back);
        // The logout control is looked up under the id imageView1 and used as a Button.
        Button btnLogout        = (Button) findViewById(R.id.imageView1);

        btnNavigateBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close this screen with a slide-back animation
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are re-read at tap time so the logout goes to the URL and session
                // saved at that moment. URL is filled only here, before LogoutProcess can start.
                cd = new ConnectionDetector(getApplicationContext());
                preferences = PreferenceManager.getDefaultSharedPreferences(DynamicReportListActivity.this);
                URL = preferences.getString("URL_LINK", "");
                guid = preferences.getString("GUID", "");

                AlertDialog.Builder builder = new AlertDialog.Builder(DynamicReportListActivity.this);
                // With setCancelable(false) the back key and outside taps can't close the dialog;
                // only Yes or No do.
                builder.setMessage("Do you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // Connectivity is checked when Yes is pressed, not when
                                        // the dialog opened, so a connection lost while the dialog
                                        // is up shows the toast instead of starting a request.
                                        isInternetPresent = cd
                                                .isConnectingToInternet();
                                        if (isInternetPresent) {
                                            new LogoutProcess().execute(guid);
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "Sorry, we couldn't connect to server, please check your internet connection",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Reports are fetched once per creation of this screen. When offline the list stays empty,
        // and nothing in this screen retries later.
        if (mNetworkDetector.isConnectingToInternet()){
            new GetReportsList().execute();
        }else{
            Toast.makeText(DynamicReportListActivity.this,"Please check the internet connection",Toast.LENGTH_SHORT).show();
        }

        lvRepotsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used as the index into all three lists, since rows are built
                // in list order. A tap while offline only shows a toast.
                if (mNetworkDetector.isConnectingToInternet()){
                    // Open the selected report
                    Intent sendURL = new Intent(DynamicReportListActivity.this, Reports.class);
                    sendURL.putExtra("URL",listReportsLink.get(position));
                    sendURL.putExtra("Title",listReportsTitle.get(position));
                    sendURL.putExtra("Type",listReportsType.get(position));
                    Log.i("Dynamic", "Link " + listReportsLink.get(position));
                    startActivity(sendURL);
                }else{
                    Toast.makeText(DynamicReportListActivity.this,"Please check the internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds a touch handler that treats a press as opening a report, using the button's view id
     * as the index into listReportsLink, so ids must match list positions. Only the link is sent,
     * without title or type. ACTION_DOWN switches to the pressed colors and starts Reports; any
     * other action such as move, up or cancel restores the normal colors. Returning true consumes
     * every event, so click listeners on the button won't fire.
     */
    View.OnTouchListener getOnClickDoSomething(final Button button) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    button.setTextColor(Color.parseColor("#000000"));
                    Log.i("DynamicReports", "Button ID Inside" + button.getId());
                    // Open the report whose index is the button id
                    Intent sendURL = new Intent(DynamicReportListActivity.this, Reports.class);
                    sendURL.putExtra("URL",listReportsLink.get(button.getId()));
                    startActivity(sendURL);

                } else {
                    button.setBackgroundColor(Color.parseColor("#FF4338"));
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                }
                return true;
            }
        };
    }

    /**
     * Sends the Logout SOAP call with the GUID passed to execute. The returned string decides
     * whether the session is cleared.
     */
    class LogoutProcess extends AsyncTask<String,String,String>{
        ProgressDialog  progressDialogs;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the dialog can throw BadTokenException when the window is gone. It is caught
            // so onPreExecute returns normally and the request still runs without a visible
            // dialog.
            try{
                progressDialogs = new ProgressDialog(DynamicReportListActivity.this);
                progressDialogs.setMessage("Please wait...");
                progressDialogs.setCancelable(false);
                progressDialogs.setIndeterminate(true);
                progressDialogs.show();
            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String st= null;
            try {
                SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_LOGOUT);
                request.addProperty("guid", arg0[0]);

                Connection con = new Connection();
                // URL comes from the static field set at the logout tap. Any exception leaves st
                // null, which onPostExecute handles in its NullPointerException branch.
                st = con.checkprogress(request, SOAP_ACTION_LOGOUT, URL);
                System.out.println("pendinglist = " + st);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return st;
        }

        protected void onPostExecute(String result){
            JSONObject jobj;
            try{
                // A null result throws at equals and lands in the NullPointerException branch with
                // a connection toast. The exact text "Timeout" gives a toast. A JSON object with a
                // "GUID" key counts as a successful logout. Any other JSON object is shown raw in
                // a toast, and non-JSON text is caught as JSONException, which only closes the
                // dialog.
                if (result.equals("Timeout")) {
                    Toast.makeText(getApplicationContext(),"We couldn't connect to server",Toast.LENGTH_SHORT).show();
                    progressDialogs.dismiss();
                } else {
                    jobj = new JSONObject(result);
                    if (jobj.has("GUID")){
                        String str = jobj.getString("GUID");
                        if(str != null){
                            SharedPreferences mPreferences = PreferenceManager
                                    .getDefaultSharedPreferences(DynamicReportListActivity.this);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            // The session values are blanked rather than removed. commit writes
                            // synchronously, so they are stored before the process is killed
                            // below.
                            editor.putString("GUID", "");
                            editor.putString("Username", "");
                            editor.putString("OffLineLimit", "");
                            editor.putString("Type", "");
                            editor.putString("GPS", "");
                            editor.putString("EngineerCode", "");
                            editor.putString("MaterialType_Option", "");
                            editor.putString("HoursSpent_Option", "");
                            editor.commit();
                            // Background services are stopped before the process ends.
                            stopService(new Intent(DynamicReportListActivity.this,UpdateEngineerLocation.class));
                            stopService(new Intent(DynamicReportListActivity.this,SyncService.class));
                            stopService(new Intent(DynamicReportListActivity.this,AttachmentSendingService.class));

                            // Other open activities are finished only when this screen was started
                            // with the extra "finishingallact" equal to "yes" in any letter case.
                            // Otherwise only this one finishes before the process is killed.
                            if(getIntent().getStringExtra("finishingallact")!=null) {
                                if (getIntent().getStringExtra("finishingallact").toLowerCase()
                                        .equals("yes")) {
                                    for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
                                        FinishAllActivity.finishActivity.elementAt(i).finish();
                                    }
                                }
                            }
                            finish();
                            // Killing the process ends the app at once, so the progress dialog is
                            // not dismissed on this path.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    else{
                        Toast.makeText(getApplicationContext(), " time out = "+result, Toast.LENGTH_LONG).show();
                        progressDialogs.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();
            }catch(NullPointerException e){
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            } catch(Exception e){
                e.printStackTrace();
                progressDialogs.dismiss();
            }
        }
    }

    /**
     * Loads the report list for the saved session from serverURL and rebuilds the list's adapter
     * from the reply.
     */
    class GetReportsList extends AsyncTask<String,String,String>{
        ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                mProgressDialog =  new ProgressDialog(DynamicReportListActivity.this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Please wait...");
                mProgressDialog.show();
            }catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                SoapObject soapObject = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_REPORTS);
                // Uses the guid and serverURL read in onCreate, not fresh preference values.
                soapObject.addProperty("GUID", guid);

                Connection conn = new Connection();
                // A TimeoutException leaves result null, which onPostExecute treats as no reply.
                // No other exception type is caught here.
                result = conn.checkprogress(soapObject,SOAP_ACTION_REPORTS,serverURL);

            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            Log.i("DynamicReports", "Result " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String results) {
            JSONObject jObj;
            HashMap<String, String> map;
            ArrayList<HashMap<String, String>> mapArrayList;
            try {
                if (results != null) {
                    Log.i("DynamicReports", "Result InSide" + results);
                    jObj = new JSONObject(results);
                    // The lists are cleared only when the reply has a "Reports" key, so a reply
                    // without it keeps the earlier entries. For example,
                    // [{"ReportTitle":"A","ReportLink":"a","ReportType":"t"},{"ReportTitle":"B"}]
                    // yields one row, A, because the second entry lacks a link and a type.
                    if(jObj.has("Reports")){
                        listReportsLink.clear();
                        listReportsTitle.clear();
                        listReportsType.clear();
                        JSONArray jsonArray = jObj.getJSONArray("Reports");
                        // Loop through all of the items in the JSONArray
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // An entry missing one of the three fields is left out, so the three
                            // lists stay in step with the rows.
                            if (!jsonObject.has("ReportTitle") || !jsonObject.has("ReportLink") || !jsonObject.has("ReportType"))
                                continue;
                            listReportsTitle.add(jsonObject.getString("ReportTitle"));
                            listReportsLink.add(jsonObject.getString("ReportLink"));
                            listReportsType.add(jsonObject.getString("ReportType"));
                        }
                        // Each row gets a fresh map holding only the title under REPORT_TITLE.
                        // Links and types stay in the parallel lists and are looked up by position
                        // on tap.
                        mapArrayList = new ArrayList<>();
                        // Constructing HashMap by adding all the values to be shown in the view
                        for(int i = 0 ; i< listReportsTitle.size();i++){
                            map = new HashMap<>();
                            map.put(REPORT_TITLE, listReportsTitle.get(i));
                            mapArrayList.add(map);
                        }
                        // A new adapter is set on every successful load, replacing the previous
                        // one.
                        DRAdapeter = new DynamicReportListAdapeter(DynamicReportListActivity.this,mapArrayList);
                        lvRepotsList.setAdapter(DRAdapeter);
                        DRAdapeter.notifyDataSetChanged();
                    }
                }
                // Dismissed on every path, including a null reply or a missing "Reports" key. This
                // keeps the non-cancelable dialog from blocking the screen. A screen left before
                // the reply has taken the dialog's window with it.
                if (!isDestroyed()) mProgressDialog.dismiss();
            } catch (Exception e) {
                // Any exception while parsing or binding ends here, and the dialog is closed the
                // same way so the screen is not left blocked. The adapter is not replaced on this
                // path.
                if (!isDestroyed()) mProgressDialog.dismiss();
            }
        }
    }

}
