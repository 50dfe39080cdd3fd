/*
 * Checks the follow-up screen that records a new sub status and comments for a ticket. setUp signs
 * an engineer in and seeds the local database with one cached ticket and three sub statuses; start
 * opens the screen for that ticket, and each test sets the spinner and comment box before pressing
 * save. An accepted save must queue one row in tbl_save_jobs and rewrite the cached ticket's sub
 * status. A refused save must leave both tables as they were.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CancelPMFollowUpJobTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		login("ravi", "ravi123");
		// Opens the same local database the screen reads, so the rows inserted here are what its
		// spinner and cache update see.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		db.execSQL("INSERT INTO pending_site_call_list(TICKET_NUMBER,SUB_STATUS) VALUES('T1006','Parts Awaited')");
		// These three entries sit at spinner positions 1 to 3: the first test's setSelection(1)
		// yields Work In Progress in the queued row.
		db.execSQL("INSERT INTO tbl_sub_status VALUES('1','Work In Progress'),('2','Parts Awaited'),('3','Customer Not Available')");
	}

	private CancelPMFollowUpJob start(String subStatus) {
		// The flag extra Followup comes back twice in the queued row, as TBL_NAME and as COL7.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CancelPMFollowUpJob.class).putExtra("ticketNo", "T1006")
				.putExtra("pageno", "1").putExtra("SubStatus", subStatus).putExtra("flag", "Followup");
		return Robolectric.buildActivity(CancelPMFollowUpJob.class, in).setup().get();
	}

	@Test
	public void followUpNotesAreQueuedAndTheCachedSubStatusFollows() throws Exception {
		CancelPMFollowUpJob screen = start("Parts Awaited");
		Spinner subStatus = (Spinner) screen.findViewById(R.id.spSubStatus);
		// The SubStatus extra preselects the matching spinner entry, so the screen opens on the
		// ticket's current state.
		assertEquals("Parts Awaited", subStatus.getSelectedItem());
		subStatus.setSelection(1);
		((EditText) screen.findViewById(R.id.etComments)).setText("Battery fitted, load test due");
		assertEquals("Saved Successfully", saveSays(screen));

		// The LIKE pattern only requires COL3 to end in a twenty-first-century year, a clock time
		// and AM or PM, so the check holds at any run time. The four pipes after the comment are
		// COL4, COL5 and COL6, which a follow-up leaves empty.
		assertEquals("Followup|ravi|T1006|Battery fitted, load test due||||Followup|Work In Progress|;",
				rows("SELECT TBL_NAME,USERNAME,COL1,COL2,COL4,COL5,COL6,COL7,COL8,COL9 FROM tbl_save_jobs WHERE COL3 LIKE '%, 20__ __:__:__ _M'"));
		// The cached ticket row now carries the chosen sub status, not the one it was seeded with.
		assertEquals("Work In Progress;", rows("SELECT SUB_STATUS FROM pending_site_call_list WHERE TICKET_NUMBER='T1006'"));
	}

	@Test
	public void followUpWithoutSubStatusOrCommentsIsNotQueued() throws Exception {
		// "New" is not in the list, so nothing is chosen
		CancelPMFollowUpJob screen = start("New");
		((EditText) screen.findViewById(R.id.etComments)).setText("Waiting for customer");
		// With a comment present but no sub status, the sub status check refuses the save first.
		assertEquals("Please select a Sub Status!", saveSays(screen));
		((Spinner) screen.findViewById(R.id.spSubStatus)).setSelection(3);
		((EditText) screen.findViewById(R.id.etComments)).setText("");
		// Once a sub status is chosen, an empty comment is the next reason to refuse.
		assertEquals("Comments can't be Empty", saveSays(screen));

		// Neither refused save queued anything, and the cached sub status below is still the
		// seeded one.
		assertEquals("", rows("SELECT * FROM tbl_save_jobs"));
		assertEquals("Parts Awaited;", rows("SELECT SUB_STATUS FROM pending_site_call_list"));
	}
}
