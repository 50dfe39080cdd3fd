/*
 * Static helpers for date text in the "dd MMM yyyy hh:mm:ss a" form and for random IDs, plus the
 * namespace string.
 */
package com.obnedor.icrmmanager.helper;

import android.app.Application;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Utilities extends Application {
	public static String NAMESPACE = "Synergy.ICRM";

	public String getNameSpace() {
		return NAMESPACE;
	}

	/**
	 * Converts "dd/MM/yyyy" text to "dd MMM yyyy". On unparseable input the parse error is only
	 * printed, and the text is returned unchanged.
	 */
	public static String dateFormat(String dateTobeFromatted) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = formatter.parse(dateTobeFromatted);
		} catch (ParseException e) {
			e.printStackTrace();
			return dateTobeFromatted;
		}
		SimpleDateFormat newFormat = new SimpleDateFormat("dd MMM yyyy");
		return newFormat.format(date);
	}

	public static String getGMTDate() {

		// Uses a 12-hour clock with an AM/PM marker and month names from the device locale, so
		// StringDateToDate can read this text back only under the same locale.
		SimpleDateFormat dateFmt = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a",Locale.getDefault());
		dateFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The GMT time right now
		Log.i("Utils", "Date " + dateFmt.format(new Date()));
		return dateFmt.format(new Date());
	}

	public static Date addMinutesToDate(long minutesToAdd, String beforeTime) {

		// beforeTime must match StringDateToDate's pattern, or that method returns null and
		// getTime throws. For example, 90 minutes adds 90 × 60000 = 5,400,000 ms.
		long curTimeInMs = (StringDateToDate(beforeTime)).getTime();
		return new Date(curTimeInMs
				+ (minutesToAdd * 60000));
	}

	public static Date StringDateToDate(String StrDate) {
		Date dateToReturn = null;
		Log.i("Utils", "Date " + StrDate);
		// No time zone is set, so text produced by getGMTDate is read back as local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd MMM yyyy hh:mm:ss a",Locale.getDefault());

		try {
			dateToReturn = dateFormat.parse(StrDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateToReturn;
	}
	public static String uniqueID(String prefix){
		Random r=new Random();
		// nextInt(999998) gives 0 to 999997, so i1 runs from 1 to 999998 and is appended without
		// padding; prefix "J" gives "J1" up to "J999998".
		int i1=r.nextInt(999998)+1;
		return prefix+Integer.toString(i1);
	}

}
