package com.obnedor.icrmmanager.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.obnedor.icrmmanager.R;
import com.obnedor.icrmmanager.adapter.SyncDBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * What the screens that record an engineer's work share with CallAccepted: its spinner entries,
 * its comment rules, its queued row (activity time and position) and its messages.
 */
public class JobForm {

	/**
	 * Spinner entries: "--Select--" (no choice), then the first column of each row of the query.
	 */
	public static ArrayAdapter<String> choices(Context context, SQLiteDatabase db, String query, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		list.add("--Select--");
		Cursor cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * CallAccepted's rules for comments (already trimmed): the message to show, or null when they
	 * may be saved.
	 */
	public static String commentsError(String comments) {
		if (comments.equals("")) {
			return "Comments can't be Empty";
		}
		if (comments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") && comments.contains("delete") == false
				&& comments.contains("select") == false
				&& comments.contains("truncate") == false && comments.contains("having") == false
				&& comments.contains("http") == false
				&& comments.contains("www") == false) {
			return null;
		}
		return "Comments has Special Character";
	}

	/**
	 * Queues a tbl_save_jobs row in CallAccepted's layout: col1 ticket, col2 comments, col3 activity
	 * time, col4/col5 position, col6 traced using, then col7 and col8 as given, the rest "".
	 */
	public static void queue(Context context, SyncDBAdapter syncDBAdapter, String tblName, String ticket, String comments,
			String col7, String col8) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String[] position = position(context);
		syncDBAdapter.insertSaveJobs(preferences.getString("Username", ""), preferences.getString("GUID", ""), tblName, 0,
				ticket, comments, activityTime(preferences), position[0], position[1], position[2], col7, col8,
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	/**
	 * CallAccepted's time stamp: GMT now plus the "GMT" minutes and the "DATE" offset, as
	 * "MMMM d, yyyy hh:mm:ss a" in English.
	 */
	private static String activityTime(SharedPreferences preference) {
		Date updated = new Date(Utilities.addMinutesToDate(preference.getLong("GMT", 0), Utilities.getGMTDate()).getTime()
				+ preference.getLong("DATE", 0));
		return new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(updated);
	}

	/**
	 * {latitude, longitude, traced using}: as CallAccepted, read only with the GPS provider on, the
	 * last GPS fix, else the last network fix; empty strings when there is none or no permission.
	 */
	private static String[] position(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				return new String[] { Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), "GPS" };
			}
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				return new String[] { Double.toString(location.getLatitude()), Double.toString(location.getLongitude()), "NetWork" };
			}
		}
		return new String[] { "", "", "" };
	}

	/**
	 * Modal message with an OK button; with finish, OK closes the screen.
	 */
	public static void showAlertDialog(final Activity activity, String message, final boolean finish) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(message);
		alert.setCancelable(false);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (finish) {
					activity.finish();
					activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		alert.show();
	}
}
