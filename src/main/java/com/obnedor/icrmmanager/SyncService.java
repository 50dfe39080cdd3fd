/*
 * Runs as a started background service that, on each ten-second tick at which a WiFi or mobile
 * network is connected, uploads queued offline edits and asks a SOAP server for changes. A Handler
 * reposts the sendUpdatesToUI runnable. That runnable reloads the URL and GUID from preferences,
 * starts updateSync for the first tbl_save_jobs row when no upload is in flight, and starts
 * ChkUpdatesProcess. updateSync copies the row into shared field buffers and hands it to
 * UpdateSaveSync, whose onPostExecute deletes or keeps the row and chains the next one. The reply
 * from ChkUpdatesProcess decides whether LoadingProcess or SiteCallLoading refill the local
 * pending tables; those then broadcast an update and may post a notification.
 */
package com.obnedor.icrmmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obnedor.icrmmanager.adapter.PendingDBAapter;
import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.DatabaseHelper;
import com.obnedor.icrmmanager.helper.FileCompressing;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SyncService extends Service
{
	public static final String SERVICE_MESSAGE = "updateDB";
	/**
	 * Action of the local broadcast that sendResult sends; UI receivers register for this string
	 * to refresh after a table changes.
	 */
	public static final String SERVICE_RESULT = "com.obnedor.icrmmanager.SyncService.REQUEST_PROCESSED";
	LocalBroadcastManager broadcaster;
	/**
	 * Delay in milliseconds between ticks: 10 * 1000 = 10 000 ms, so ten seconds. It is also the
	 * first delay after onStartCommand, so nothing runs at the moment of starting.
	 */
	long interval = 10 * 1000;
	private static final String TAG = "SyncService";
	SharedPreferences preferences;
	DatabaseHelper dbHelper;
	Utilities utilities;

	/**
	 * NAMESPACE is set once in onCreate; URL is reread from preferences on every tick, so a
	 * changed server link takes effect on the next tick without restarting the service.
	 */
	private static String NAMESPACE;
	private static String URL;
	SQLiteDatabase readdata;

	private static final String CHK_UPDATE_SOAP_ACTION = "Synergy.ICRM/ChkUpdate";
	private static final String CHK_UPDATE_METHOD = "ChkUpdate";
	/**
	 * guid starts each tick as the preference value, but updateSync overwrites it with the queued
	 * row's GUID. Tasks started after that in the same tick, including ChkUpdatesProcess, read the
	 * overwritten value.
	 */
	String guid, chkJobType;

	private static String SOAP_PM_WITH_ISSUE = "Synergy.ICRM/PMCompleted_WithIssue";
	private static String METHOD_PM_WITH_ISSUE = "PMCompleted_WithIssue";

	private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
	private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";

	private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
	private static String METHOD_NAME_PENDING = "GetPendingCall";

	private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
	private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";

	private static String SOAP_ACTION_SAVE_JOBS = "Synergy.ICRM/BulkOfflineSaveJobs";
	private static String METHOD_NAME_SAVE_JOBS = "BulkOfflineSaveJobs";

	String strPMSrNumber, strPMComments, strPMNetworkStatus,
			strPMActivityDate, strPMLatitude, strPMLongitude, strPMTraceUsing;
	String strSiteComments, strSiteSrNumber, strQuestionnaireAnswer,
			strQuestionnairevisiteddate, strSubStatus, strActivityDateTime,
			strFlag, strStartDate, strEndDate, strResponseCategory,
			strLastUpdateTime, uniqueId, strActivityDate,
			strTimeTaken, strType;
	/**
	 * Row count of tbl_save_jobs, recounted on each tick and after each upload to decide whether
	 * another upload starts.
	 */
	int noOfPendingUpdates;
	// True from an upload's start until its onPostExecute, so a tick does not send the row again.
	boolean uploading;
    /**
     * Buffers for one queued row: updateSync fills them from the first tbl_save_jobs row and
     * copies them into the task's argument array. UpdateSaveSync nulls them again once a result
     * arrives, whatever that result is.
     */
    String tbl_name, rowid,sync_count,col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13,
            col14, col15, col16, col17, col18,col19, col20, col21, col22,col23, col24, col25;
	/**
	 * Opened only around the insert loops of LoadingProcess and SiteCallLoading and closed after
	 * them.
	 */
	PendingDBAapter pDB;
	/**
	 * Kept open for the whole life of the service, from onCreate to onDestroy; it is used after
	 * every upload to drop rows from the queue.
	 */
	SyncDBAdapter syncDBAdapter;
	String User,uname;
	FileCompressing imageCompression;

	/**
	 * Binding is not supported; the service is only started, and clients learn of changes through
	 * the SERVICE_RESULT broadcast.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.e(TAG, "Service Started OnCreate");
		broadcaster = LocalBroadcastManager.getInstance(this);
		// Each method below opens its own database from this helper and closes it when done,
		// instead of holding one connection.
		dbHelper = new DatabaseHelper(this, "Siemens", null, DatabaseHelper.DATABASE_VERSION);
		pDB = new PendingDBAapter(this);
        syncDBAdapter=new SyncDBAdapter(this);
        syncDBAdapter.open();
		utilities = new Utilities();
		NAMESPACE = utilities.getNameSpace();
		imageCompression = new FileCompressing(this);
	}

	/**
	 * Sends a local broadcast with action SERVICE_RESULT. Every caller passes SERVICE_MESSAGE
	 * itself, so the extra's key and value are both "updateDB". A null message sends the intent
	 * with no extra.
	 */
	public void sendResult(String message)
	{
		Intent intent = new Intent(SERVICE_RESULT);
		if (message != null)
			intent.putExtra(SERVICE_MESSAGE, message);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Body of one tick. It runs on the thread of the handler's looper, so the AsyncTasks it starts
	 * deliver their onPostExecute to that same thread and share the fields without locks.
	 */
	private Runnable sendUpdatesToUI = new Runnable()
	{
		public void run()
		{
			System.gc();
			try
			{
				if (isNetworkAvailable())
				{
                    // The field buffers are cleared at the start of each tick, so values left from
                    // an earlier row cannot leak into this one.
                    strPMSrNumber = null;
					strPMComments = null;
					strPMNetworkStatus = null;
					strPMActivityDate = null;
					strPMLatitude = null;
					strPMLongitude = null;
					strPMTraceUsing = null;
					strSiteComments = null;
					strSiteSrNumber = null;
					strQuestionnaireAnswer = null;
					strQuestionnairevisiteddate = null;
					strSubStatus = null;
					strActivityDateTime = null;
					strFlag = null;
					strStartDate = null;
					strEndDate = null;
					strResponseCategory = null;
					strLastUpdateTime = null;
					uniqueId = null;
					strActivityDate = null;
					strTimeTaken = null;
					strType = null;
                    tbl_name  = null;
                    rowid  = null;
                    sync_count  = null;
                    col1  = null;
                    col2  = null;
                    col3  = null;
                    col4  = null;
                    col5  = null;
                    col6  = null;
                    col7  = null;
                    col8  = null;
                    col9  = null;
                    col10  = null;
                    col11  = null;
                    col12  = null;
                    col13  = null;
                    col14  = null;
                    col15  = null;
                    col16  = null;
                    col17  = null;
                    col18  = null;
                    col19  = null;
                    col20  = null;
                    col21  = null;
                    col22  = null;
                    col23  = null;
                    col24  = null;
                    col25  = null;

					// These preferences must be read before updateSync and ChkUpdatesProcess run,
					// because both read URL and guid from the fields. An absent key yields an
					// empty string, not null.
					preferences = PreferenceManager
							.getDefaultSharedPreferences(SyncService.this);
					guid = preferences.getString("GUID", "");
					URL = preferences.getString("URL_LINK", "");
					User = preferences.getString("Username", "");

                    // Only the count is needed here; the cursor and database are closed at once,
                    // and updateSync reads the row again itself.
                    SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                    Cursor savedJobs = sqliteDB
                            .rawQuery("Select * from tbl_save_jobs", null);
                    noOfPendingUpdates = savedJobs.getCount();
                    savedJobs.close();
                    sqliteDB.close();

                    // Only the first queued row is sent here, and only when no upload is pending.
                    // Later rows are chained from UpdateSaveSync.onPostExecute.
                    if (noOfPendingUpdates > 0 && !uploading)
                    {
                        updateSync();
                    }

					// The change check is started on every tick that has a network, whether or not
					// an upload began.
					new ChkUpdatesProcess().execute();

				} else
				{
					// With no network, no upload or change check starts; the finally block still
					// schedules the next tick.
					Log.e(TAG, "Network not available = " + isNetworkAvailable());
				}
			} catch (SQLiteDatabaseLockedException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				// The next tick is posted even when something above threw.
				handler.postDelayed(this, interval);
			}
		}
	};

	/**
	 * Its handleMessage does nothing; the handler only posts and removes the tick runnable. A
	 * no-argument Handler binds to the looper of the thread that builds the service, which is the
	 * main thread.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};

    /**
     * Sends the first row of tbl_save_jobs. It raises that row's SYNC_COUNT in the table, then
     * starts UpdateSaveSync with the row's values and marks an upload as in flight. It is called
     * by the tick and again from UpdateSaveSync.onPostExecute while rows remain.
     */
    protected void updateSync()
    {
        try
        {
            readdata = dbHelper.getReadableDatabase();
            Cursor readSavejobs = readdata.rawQuery("Select * from tbl_save_jobs", null);
            // With an empty table nothing is sent and uploading keeps its value. Only the first
            // row is used; the others wait for later calls.
            if (readSavejobs.getCount() > 0)
            {
                readSavejobs.moveToFirst();

                readSavejobs.moveToFirst();

                rowid = readSavejobs.getString(readSavejobs
                        .getColumnIndex("ROWNO"));

                uname = readSavejobs.getString(readSavejobs
                        .getColumnIndex("USERNAME"));

                guid = readSavejobs.getString(readSavejobs
                        .getColumnIndex("GUID"));

                tbl_name = readSavejobs.getString(readSavejobs
                        .getColumnIndex("TBL_NAME"));

                sync_count = readSavejobs.getString(readSavejobs
                        .getColumnIndex("SYNC_COUNT"));

                col1 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL1"));
                col2 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL2"));
                col3 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL3"));
                col4 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL4"));
                col5 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL5"));
                col6 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL6"));
                col7 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL7"));
                col8 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL8"));
                col9 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL9"));
                col10 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL10"));
                col11 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL11"));
                col12 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL12"));
                col13 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL13"));
                col14 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL14"));
                col15 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL15"));
                col16 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL16"));
                col17 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL17"));
                col18 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL18"));
                col19 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL19"));
                col20 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL20"));
                col21 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL21"));
                col22 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL22"));
                col23 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL23"));
                col24 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL24"));
                col25 = readSavejobs.getString(readSavejobs
                        .getColumnIndex("COL25"));


                SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                // The stored count is raised before the upload, for example "2" becomes 3, so an
                // attempt counts even if no reply arrives. A null or non-numeric SYNC_COUNT throws
                // here; the outer catch takes it, no upload starts and uploading stays false.
                int scount = Integer.parseInt(sync_count) + 1;
                System.out.println("SyncCunt=" + scount);
                System.out.println("DocketNo=" + col1);
                System.out.println("rowid=" + rowid);

                String queryUpdate = "UPDATE tbl_save_jobs SET SYNC_COUNT=? WHERE ROWNO=?;";
                // The update is keyed by ROWNO, so only the row being sent changes.
                sqliteDB.execSQL(queryUpdate, new Object[]{String.valueOf(scount), rowid});
                sqliteDB.close();


                // Array layout that UpdateSaveSync reads by index: 0 guid, 1 uname, 2 tbl_name, 3
                // the raised count, 4 to 28 col1 to col25 (colN sits at N + 3, so col25 is at 28),
                // and 29 rowid.
                final String[] rowValues = {guid,uname,tbl_name,String.valueOf(scount),col1,col2,col3,col4,col5,col6,col7,col8,col9,col10,col11,col12,col13,col14,col15,col16,col17,col18,col19,col20,col21,col22,col23,col24,col25,rowid};
                new UpdateSaveSync().execute(rowValues);
                // The flag is set after execute, but onPostExecute runs on this same thread, so it
                // cannot clear the flag before this line sets it.
                uploading = true;
            }
            readSavejobs.close();


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

	/**
	 * Removing the callback before posting keeps one chain of ticks however often the service is
	 * started again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e(TAG, "Sync Service Started OnStart");
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, interval);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the tick chain, so no new uploads or checks start after the service is destroyed;
		// tasks already running still finish.
		handler.removeCallbacks(sendUpdatesToUI);
		syncDBAdapter.close();
	}

	/**
	 * Returns true when at least one WiFi or mobile network is both connected and available.
	 * Networks of any other type do not count, and a null network array gives false.
	 */
	public boolean isNetworkAvailable()
	{
		boolean network_Status = false, isWiFi = false, isMobilenetwork = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		{
			NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
			if (infoAvailableNetworks != null)
			{
				for (NetworkInfo network : infoAvailableNetworks)
				{
					if (network.getType() == ConnectivityManager.TYPE_WIFI)
					{
						if (network.isConnected() && network.isAvailable())
						{
							isWiFi = true;
						}
					}
					if (network.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						if (network.isConnected() && network.isAvailable())
						{
							isMobilenetwork = true;
						}
					}
				}
			}
		}
		if (isMobilenetwork || isWiFi)
		{
			network_Status = true;
		}
		return network_Status;
	}

	/**
	 * Removes every attached_files row whose TICKET_NUMBER matches; none match for an unknown
	 * ticket, and nothing happens.
	 */
	public void deleteIsAttached(String ticketNumber)
	{
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		String rawquery = "DELETE FROM attached_files WHERE TICKET_NUMBER=?";
		sqliteDB.execSQL(rawquery, new Object[]{ticketNumber});
		sqliteDB.close();
	}

	/**
	 * Asks the server whether pending lists have changed, sending only the GUID, and in
	 * onPostExecute starts the list reloads the answer calls for.
	 */
	class ChkUpdatesProcess extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			String st = null;
			try
			{
				SoapObject request = new SoapObject(NAMESPACE, CHK_UPDATE_METHOD);
				request.addProperty("GUID", guid);
				Connection con = new Connection();
				// st stays null if the call throws, and onPostExecute then does nothing.
				st = con.checkprogress(request, CHK_UPDATE_SOAP_ACTION, URL);
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				System.gc();
			}
			return st;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Log.i(TAG, "Result " + result);
			// A null result means the call failed; nothing is reloaded and the next tick asks
			// again.
			if (result != null)
			{
				try
				{
					JSONObject jobj = new JSONObject(result);
					if (jobj.has("Result"))
					{
						String results = jobj.getString("Result");
						// The trimmed value is split on the caret, so "1^0" gives ["1", "0"]. A
						// value with no caret gives one element; reading index 1 then throws and
						// is caught below, so nothing reloads.
						String seperator[] = results.trim().split("\\^");
						// "1^1" reloads the site list quietly, then the PM list with the "Call"
						// notification, so the list the notification opens is current. "1^0"
						// reloads PM quietly and posts a PM notification. "0^1" reloads the site
						// list with a notification. Any other combination does nothing.
						if (seperator[0].equals("1")
								&& seperator[1].equals("1"))
						{
							new SiteCallLoading().execute("Dont Call");
							new LoadingProcess().execute("Call");
						} else if (seperator[0].equals("1"))
						{
							new LoadingProcess().execute("Dont Call");
							showNotification("Data Synced Successfully", "PM");
						} else if (seperator[1].equals("1"))
						{
							Log.i("Sync", "New Open Jobs ");
							new SiteCallLoading().execute("Call");
						}
					} else if (jobj.has("Exception"))
					{
						Log.e("ChkUpdate", "Exception " + jobj.getString("Exception"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches page 1 of the pending PM calls and replaces the pending_calls table with it. The
	 * argument "Call" makes it post a notification when done; any other string keeps it quiet.
	 */
	class LoadingProcess extends AsyncTask<String, String, String>
	{
		/**
		 * Default mode used if doInBackground throws before reading its argument; only the exact
		 * string "Call" posts a notification.
		 */
		String callPendingJobs = "Don't Call";
		@Override
		protected String doInBackground(String... params)
		{
			String st = null;
			try
			{
				// The mode is stored in the field because onPostExecute receives only the server's
				// string.
				callPendingJobs = params[0];
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
				request.addProperty("guid", guid);
				request.addProperty("CallDtFrom", "");
				request.addProperty("CallDtTo", "");
				request.addProperty("callType", "");
				request.addProperty("Field", "");
				request.addProperty("WildCard", "");
				request.addProperty("FieldText", "");
				request.addProperty("PageNo", "1");

				// JobType is added only for the values "MyJobs" or "AllJobs"; any other preference
				// value, including the empty default, leaves the property out of the request.
				chkJobType = preferences.getString("JobList", "");
				if (chkJobType.equals("MyJobs"))
				{
					request.addProperty("JobType", "MyJobs");
				} else if (chkJobType.equals("AllJobs"))
				{
					request.addProperty("JobType", "AllJobs");
				}

				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_ACTION_PENDING, URL);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return st;
		}

		protected void onPostExecute(String result)
		{
			try
			{
				// A null result from a failed call fails to parse and lands in the catch blocks,
				// so the table keeps its old rows and no broadcast or notification happens.
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("MyPendingList"))
				{
					JSONArray pending = jobj.getJSONArray("MyPendingList");
					String gotResult = jobj.getString("Result");
					String gotTotalPage = jobj.getString("NoOfPages");

					System.out.println("Got Pages " + gotTotalPage);
					SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
					// The table is emptied before the inserts, so it holds exactly the rows of
					// this reply's first page; NoOfPages and Result are stored with every row.
					sqliteBase.execSQL("DELETE FROM pending_calls");
					sqliteBase.close();

					pDB.open();
					// A missing field in any entry throws out of the loop, leaving the rows
					// inserted before it.
					for (int i = 0; i < pending.length(); i++)
					{
						JSONObject c = pending.getJSONObject(i);
						pDB.insertPMCalls("1", guid, c.getString("TicketNo"),
								c.getString("Account"), c.getString("CallDate"),
								c.getString("Latitude"), c.getString("Longitude"),
								gotResult, gotTotalPage,
								c.getString("CallType"),
								c.getString("ProductDescription"),
								c.getString("ContactPerson"),
								c.getString("ContactNo"),
								c.getString("LastPMDate"),
								c.getString("ProductCategory"),
								c.getString("EngineerCode"),
								c.getString("Engineer"));

					}
					pDB.close();
				} else
				{
					// Only the message "No Records to Display" empties the table; any other
					// exception text keeps the old rows. A reply with neither key throws here,
					// which skips the broadcast.
					if (jobj.getString("Exception").equals(
							"No Records to Display"))
					{
						SQLiteDatabase sqliteBase = dbHelper
								.getWritableDatabase();
						sqliteBase.execSQL("DELETE FROM pending_calls");
						sqliteBase.close();
					}
				}
				// Sent after both the refill and the empty-list case, so a listening screen
				// reloads from the table either way.
				sendResult(SERVICE_MESSAGE);
				if(callPendingJobs.equals("Call")){
					showNotification("New Job/PM has been Dispatched", "Jobs");
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same flow as LoadingProcess, but for site calls: it asks for site pending calls with
	 * SubcallType instead of callType, and refills pending_site_call_list.
	 */
	class SiteCallLoading extends AsyncTask<String, String, String>
	{

		String callPendingJobs = "Don't Call";
		@Override
		protected String doInBackground(String... params)
		{
			String st = null;
			try
			{
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SITE_PENDING);
				request.addProperty("guid", guid);
				request.addProperty("CallDtFrom", "");
				request.addProperty("CallDtTo", "");
				request.addProperty("SubcallType", "");
				request.addProperty("Field", "");
				request.addProperty("WildCard", "");
				request.addProperty("FieldText", "");
				request.addProperty("PageNo", "1");

				chkJobType = preferences.getString("JobList", "");
				if (chkJobType.equals("MyJobs"))
				{
					request.addProperty("JobType", "MyJobs");
				} else if (chkJobType.equals("AllJobs"))
				{
					request.addProperty("JobType", "AllJobs");
				}


				// The mode is read only after the request is built, so an exception while building
				// it leaves the default and no notification is posted.
				callPendingJobs = params[0];
				Connection con = new Connection();
				st = con.checkprogress(request, SOAP_ACTION_SITE_PENDING, URL);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return st;
		}

		protected void onPostExecute(String result)
		{
			try
			{
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("MyPendingList"))
				{
					JSONArray pending = jobj.getJSONArray("MyPendingList");
					String gotResult = jobj.getString("Result");
					System.out.println("JSoN Result are " + gotResult);
					String gotTotalPage = jobj.getString("NoOfPages");
					System.out.println("Got Pages " + gotTotalPage);
					SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
					// Cleared before the inserts so the table mirrors this reply's first page
					// only.
					sqliteBase.execSQL("DELETE FROM pending_site_call_list");
					sqliteBase.close();

					pDB.open();
					for (int i = 0; i < pending.length(); i++)
					{
						JSONObject c = pending.getJSONObject(i);
						pDB.insertPendingJobs("1", guid,
								c.getString("TicketNo"),
								c.getString("ContactPerson"),
								c.getString("Account"),
								c.getString("CallDate"),
								c.getString("Latitude"),
								c.getString("Longitude"), gotResult,
								gotTotalPage,
								c.getString("ProductDescription"),
								c.getString("ContactNo"),
								c.getString("SubStatus"),
								c.getString("CurrentActivity"),
								c.getString("LockActivity"),
								c.getString("CallAccepted"),
								c.getString("ProductCategory"),
								c.getString("EngineerCode"),
								c.getString("Engineer"));
					}
					pDB.close();
				} else
				{
					// As in LoadingProcess, only "No Records to Display" empties the table, and a
					// reply with neither key skips the broadcast.
					if (jobj.getString("Exception").equals(
							"No Records to Display"))
					{
						SQLiteDatabase sqliteBase = dbHelper
								.getWritableDatabase();
						sqliteBase.execSQL("DELETE FROM pending_site_call_list");
						sqliteBase.close();
					}
				}

				sendResult(SERVICE_MESSAGE);
				Log.i("Sync", "CallPendingJobs "+callPendingJobs);
				// The notification opens the PendingJobs screen because showNotification is given
				// "Jobs".
				if(callPendingJobs.equals("Call")){
					showNotification("Data Synced Successfully", "Jobs");
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a notification that opens PendingPM when GetPage is "PM" and PendingJobs for any other
	 * value, with its parent screens on the back stack.
	 */
	public void showNotification(String messageString, String GetPage)
	{
		// A fixed ID means each new notification replaces the one shown before instead of adding
		// another.
		int notificationID = 1;
		// Vibration pattern alternating off and on times in milliseconds: wait 0, vibrate 100,
		// pause 200.
		long[] vibrate = new long[] { 0, 100, 200 };

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		Intent resultIntent;
		if (GetPage.equals("PM"))
		{
			resultIntent = new Intent(this, PendingPM.class);
			stackBuilder.addParentStack(PendingPM.class);
		} else
		{
			resultIntent = new Intent(this, PendingJobs.class);
			stackBuilder.addParentStack(PendingJobs.class);
		}
		Log.i("Sync", "Notification ");
		resultIntent.putExtra("pageno", "1");
		// With CLEAR_TOP, an open instance of the target screen is brought forward and the screens
		// above it are closed, rather than a copy being stacked.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
		// extras, so the latest target page and extras apply when tapped.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setContentTitle("Acme CRM")
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentText(messageString).setSmallIcon(
						R.drawable.ic_launcher).setContentIntent(resultPendingIntent)
				.setAutoCancel(true).setVibrate(vibrate);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, mBuilder.build());
	}


    /**
     * Uploads one queued row built by updateSync. Its onPostExecute settles the row, refreshes
     * lists if needed, and starts the next upload and a change check.
     */
    class UpdateSaveSync extends AsyncTask<String, String, String>
    {
        /**
         * The row number and table name are held in the task itself, because the shared fields may
         * be cleared or refilled before onPostExecute runs.
         */
        String Unique_id = null,strTbl_name=null;

        @Override
        protected String doInBackground(String... params)
        {
            String st = null;
            try {
                // params[29] is the row's ROWNO and params[2] its table name, following the array
                // layout built in updateSync.
                Unique_id = params[29];
                strTbl_name=params[2];
                Log.i(TAG, "Unique_id "+Unique_id +" Table "+strTbl_name);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_SAVE_JOBS);
                // guid and uname are the row's own, params[0] and params[1].
                request.addProperty("guid", params[0]);
                request.addProperty("uname", params[1]);
                request.addProperty("tbl_name", params[2]);
                // This is the count already raised in the table, so the server sees the attempt
                // number, for example 3 on the third send.
                request.addProperty("sync_count", params[3]);
                request.addProperty("col1", params[4]);
                request.addProperty("col2", params[5]);
                request.addProperty("col3", params[6]);
                request.addProperty("col4", params[7]);
                request.addProperty("col5", params[8]);
                request.addProperty("col6", params[9]);
                request.addProperty("col7", params[10]);
                request.addProperty("col8", params[11]);
                request.addProperty("col9", params[12]);
                request.addProperty("col10", params[13]);
                request.addProperty("col11", params[14]);
                request.addProperty("col12", params[15]);
                request.addProperty("col13", params[16]);
                request.addProperty("col14", params[17]);
                request.addProperty("col15", params[18]);
                request.addProperty("col16", params[19]);
                request.addProperty("col17", params[20]);
                request.addProperty("col18", params[21]);
                request.addProperty("col19", params[22]);
                request.addProperty("col20", params[23]);
                request.addProperty("col21", params[24]);
                request.addProperty("col22", params[25]);
                request.addProperty("col23", params[26]);
                request.addProperty("col24", params[27]);
                request.addProperty("col25", params[28]);


                Connection con = new Connection();
                // st is null when the call throws; onPostExecute then keeps the row for another
                // attempt.
                st = con.checkprogress(request, SOAP_ACTION_SAVE_JOBS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return st;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared before any step that can throw, so even a failure below lets the
            // next tick try again.
            uploading = false;
            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // A "Result" response deletes the queued row, as does an "Exception" response
                    // below. Any other response keeps the row for a later attempt.
                    if (jobj.has("Result")) {
                        Log.e("Sync Service", "Response: Result " + jobj.getString("Result"));
                        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                        try {
                            if (Unique_id != null)
                            {
                                // Unique_id is this task's own row number.
                                sqliteDB.delete("tbl_save_jobs", "ROWNO=?", new String[]{Unique_id});
                                Log.i(TAG,"successfully deleted tbl save jobs row");
                                // Closing a PM or site call changes the server's pending lists, so
                                // the matching local list is reloaded quietly straight away.
                                if(strTbl_name.equals("PMCallClose")){
                                    new LoadingProcess().execute("Dont Call");
                                }else if(strTbl_name.equals("SiteCallClose")){
                                    new SiteCallLoading().execute("Dont Call");
                                }
                            }
                            sqliteDB.close();
                            // Broadcast so a screen listing the queue or the pending lists
                            // refreshes after the delete.
                            sendResult(SERVICE_MESSAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success or failure of the delete, so the buffers never hold
                            // a row that has been settled.
                            tbl_name = null;
                            rowid = null;
                            sync_count = null;
                            col1 = null;
                            col2 = null;
                            col3 = null;
                            col4 = null;
                            col5 = null;
                            col6 = null;
                            col7 = null;
                            col8 = null;
                            col9 = null;
                            col10 = null;
                            col11 = null;
                            col12 = null;
                            col13 = null;
                            col14 = null;
                            col15 = null;
                            col16 = null;
                            col17 = null;
                            col18 = null;
                            col19 = null;
                            col20 = null;
                            col21 = null;
                            col22 = null;
                            col23 = null;
                            col24 = null;
                            col25 = null;

                        }
                    }  else if (jobj.has("Exception")) {
                        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
                        if (Unique_id != null)
                        {
                            sqliteDB.delete("tbl_save_jobs", "ROWNO=?", new String[]{Unique_id});
                        }
                        sqliteDB.close();
                        sendResult(SERVICE_MESSAGE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clears the buffers again for every parsed reply, including one with neither
                    // key and one that failed to parse.
                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;
                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;
                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;
                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;
                }
            } else {
                // With no reply the row stays queued with its raised SYNC_COUNT; only the buffers
                // are cleared.
                tbl_name = null;
                rowid = null;
                sync_count = null;
                col1 = null;
                col2 = null;
                col3 = null;
                col4 = null;
                col5 = null;
                col6 = null;
                col7 = null;
                col8 = null;
                col9 = null;
                col10 = null;
                col11 = null;
                col12 = null;
                col13 = null;
                col14 = null;
                col15 = null;
                col16 = null;
                col17 = null;
                col18 = null;
                col19 = null;
                col20 = null;
                col21 = null;
                col22 = null;
                col23 = null;
                col24 = null;
                col25 = null;

            }
            // A row whose third upload has now failed is dropped.
            syncDBAdapter.deleteSaveJobs();
            // Counted after the cleanup above, so a row just dropped is not sent again.
            SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
            Cursor savedJobs = sqliteDB
                    .rawQuery("Select * from tbl_save_jobs", null);
            noOfPendingUpdates = savedJobs.getCount();
            savedJobs.close();
            sqliteDB.close();

            // Each finished upload starts the next at once instead of waiting for a tick, until
            // the table is empty; the chained updateSync marks the upload as in flight again.
            if (noOfPendingUpdates > 0)
            {
                Log.i(TAG,"Repeat Update Sync called");
                updateSync();
            }
            // A change check follows every upload, in addition to the one each tick starts.
            new ChkUpdatesProcess().execute();

        }
    }

}
