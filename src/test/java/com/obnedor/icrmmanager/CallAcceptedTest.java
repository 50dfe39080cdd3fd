/*
 * Drives the CallAccepted screen under Robolectric. The database holds one unaccepted ticket, T1,
 * and two rows for the reject sub-status list. Each test fills the form, clicks save, and then
 * checks tbl_save_jobs, pending_site_call_list and the latest alert.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallAcceptedTest {

	SQLiteDatabase db;

	@Before
	public void setUp() {
		// The stored Username is what the queued row's USERNAME column is checked against in the
		// accept test.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("GUID", "g-1").putString("Username", "ravi").putString("GPS", "No").commit();
		db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		// T1 starts with CALL_ACCEPTED 'No'; accepting it must change its activity to 'Engineer
		// Started' and CALL_ACCEPTED to 'Yes'.
		db.execSQL("INSERT INTO pending_site_call_list(TICKET_NUMBER,C_ACTIVITY,CALL_ACCEPTED) VALUES('T1','Call Accepted','No')");
		// A '--Select--' entry is among the sub-statuses; the reject test picks no other, and it
		// expects the save to be refused.
		db.execSQL("INSERT INTO tbl_callreject_status VALUES('CallRejected Status','--Select--')");
		db.execSQL("INSERT INTO tbl_callreject_status VALUES('CallRejected Status','Customer not available')");
	}

	/**
	 * The mode extra chooses between accepting and rejecting; setup() runs the screen through
	 * create, start and resume before the fields are filled.
	 */
	private CallAccepted start(String mode) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CallAccepted.class)
				.putExtra("CallAccept", mode).putExtra("ticketNo", "T1").putExtra("pageno", "1");
		return Robolectric.buildActivity(CallAccepted.class, in).setup().get();
	}

	@Test
	public void acceptingWithAnEtaQueuesAFollowupAndStartsTheJob() {
		CallAccepted screen = start("CallAccepted");
		// 86 400 000 ms is 24 hours, so the ETA date in dd/MM/yyyy is tomorrow's and lies in the
		// future.
		String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
		((EditText) screen.findViewById(R.id.etETADate)).setText(tomorrow);
		((EditText) screen.findViewById(R.id.etETATime)).setText("10:30");
		((EditText) screen.findViewById(R.id.etComments)).setText("On my way");
		screen.findViewById(R.id.btnSave).performClick();

		// Indexes in this cursor follow the selected list: 4 is COL7, which holds the mode, and 6
		// is COL9; COL8, at index 5, is not checked.
		Cursor queued = db.rawQuery("SELECT TBL_NAME,USERNAME,COL1,COL2,COL7,COL8,COL9 FROM tbl_save_jobs", null);
		queued.moveToFirst();
		assertEquals(1, queued.getCount());
		assertEquals("Followup", queued.getString(0));
		assertEquals("ravi", queued.getString(1));
		assertEquals("T1", queued.getString(2));
		assertEquals("On my way", queued.getString(3));
		assertEquals("CallAccepted", queued.getString(4));
		// Only a non-empty COL9 is required, because its exact value depends on when the test
		// runs.
		assertFalse(queued.getString(6).isEmpty());
		queued.close();
		Cursor job = db.rawQuery("SELECT C_ACTIVITY,CALL_ACCEPTED FROM pending_site_call_list WHERE TICKET_NUMBER='T1'", null);
		job.moveToFirst();
		assertEquals("Engineer Started", job.getString(0));
		assertEquals("Yes", job.getString(1));
		job.close();
		// The success message is read from the last alert that was shown, after the rows were
		// checked.
		assertEquals("Saved Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rejectingWithoutASubStatusIsRefused() {
		CallAccepted screen = start("CallRejected");
		((EditText) screen.findViewById(R.id.etComments)).setText("Not my area");
		screen.findViewById(R.id.btnSave).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select a Sub Status!", shadowOf(alert).getMessage().toString());
		// A refused save must queue nothing, so the table count is zero, not one.
		Cursor queued = db.rawQuery("SELECT * FROM tbl_save_jobs", null);
		assertEquals(0, queued.getCount());
		queued.close();
	}
}
