/*
 * Tests PendingJobsFilteration, the search screen that collects a date range, call type, field,
 * wildcard and search text and hands them back as its activity result. It does not use the test
 * server. Instead, setUp writes the GPS preference and seeds the local field_table and sync_table
 * rows that the screen's choices are built from. One test checks the returned extras after a valid
 * search; the other checks that a reversed date range is refused with an alert.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PendingJobsFilterationTest {

	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("GPS", "No").commit();
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		// Each field_table row is an id, a name and a flag; Customer is flagged True and comes
		// back below as field "2" without being chosen.
		db.execSQL("INSERT INTO field_table VALUES('1','Ticket No','False')");
		db.execSQL("INSERT INTO field_table VALUES('2','Customer','True')");
		// Wildcard options in insert order: Contains at position 0, Equals at position 1.
		db.execSQL("INSERT INTO sync_table VALUES('WildCard','Contains','False')");
		db.execSQL("INSERT INTO sync_table VALUES('WildCard','Equals','False')");
		db.execSQL("INSERT INTO sync_table VALUES('SubCallType','-ALL-','False')");
		// Breakdown is flagged True and is returned as the call type even though the test never
		// touches that spinner.
		db.execSQL("INSERT INTO sync_table VALUES('SubCallType','Breakdown','True')");
	}

	/**
	 * Opens on page 2 with JobType AllJobs, so the result shows which extras pass through and
	 * which are reset.
	 */
	private PendingJobsFilteration start() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PendingJobsFilteration.class)
				.putExtra("pageno", "2").putExtra("JobType", "AllJobs");
		return Robolectric.buildActivity(PendingJobsFilteration.class, in).setup().get();
	}

	@Test
	public void searchHandsTheChosenFilterBack() {
		PendingJobsFilteration screen = start();
		((EditText) screen.findViewById(R.id.Siteedit_Search_From_Date)).setText("3-1-2026");
		((EditText) screen.findViewById(R.id.Siteedit_Search_To_Date)).setText("3-31-2026");
		((Spinner) screen.findViewById(R.id.Sitespinner_Search_Wildcard)).setSelection(1);
		((EditText) screen.findViewById(R.id.Siteedit_Search_Value)).setText(" Acme ");
		screen.findViewById(R.id.Sitebutton_Search_ATM).performClick();

		// A valid search finishes with RESULT_OK and all the chosen values as string extras.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("3-1-2026", result.getStringExtra("fromDateSiteCall"));
		assertEquals("3-31-2026", result.getStringExtra("toDateSiteCall"));
		assertEquals("Breakdown", result.getStringExtra("callTypeSiteCall"));
		assertEquals("2", result.getStringExtra("fieldSiteCall"));
		assertEquals("Equals", result.getStringExtra("wildCardSiteCall"));
		// Spaces around the search value are trimmed.
		assertEquals("Acme", result.getStringExtra("fieldTextSiteCall"));
		// The page goes back to 1 for a new search although the screen opened on page 2, while
		// JobType passes through unchanged.
		assertEquals("1", result.getStringExtra("pageno"));
		assertEquals("AllJobs", result.getStringExtra("JobType"));
	}

	@Test
	public void fromDateAfterToDateIsRefused() {
		PendingJobsFilteration screen = start();
		((EditText) screen.findViewById(R.id.Siteedit_Search_From_Date)).setText("4-2-2026");
		((EditText) screen.findViewById(R.id.Siteedit_Search_To_Date)).setText("4-1-2026");
		// Dates are month-day-year, so 4-2-2026 is the day after 4-1-2026 and the range is
		// reversed.
		screen.findViewById(R.id.Sitebutton_Search_ATM).performClick();

		assertEquals("Date From cannot be greater than Date To",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal leaves the screen open.
		assertEquals(false, screen.isFinishing());
	}
}
