/*
 * Checks the three history screens against the server's history for a ticket's customer. open
 * starts a screen with the extra its caller would pass and waits for the loading dialog to close;
 * row reads one history row's texts; press touches a row and returns the screen it started. Each
 * row that has data opens JobDetails for its docket; rows without data show dashes, and pressing
 * an empty row starts nothing and shows No Data Found. The last test shows that the kind extra,
 * not the screen class, decides which history is fetched.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ServerTest {

	/** Opens the screen with the extras its caller passes and waits for the history to load. */
	static <T extends Activity> T open(Class<T> screen, String ticket, String key, String kind) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ticketNo", ticket).putExtra(key, kind);
		T activity = Robolectric.buildActivity(screen, in).setup().get();
		// The latest dialog right after setup is the loading dialog, so its closing marks the end
		// of the fetch.
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> !loading.isShowing());
		// Clearing anything started during loading makes press return only what the press itself
		// started.
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/** The texts of one history row, joined by '|'. */
	private static String row(Activity screen, int row) {
		LinearLayout layout = screen.findViewById(row);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++)
			texts.append(i > 0 ? "|" : "").append(((TextView) layout.getChildAt(i)).getText());
		return texts.toString();
	}

	/** Presses the row as a finger would; returns what the press started. */
	private static Intent press(Activity screen, int row) {
		View layout = screen.findViewById(row);
		shadowOf(layout).getOnTouchListener().onTouch(layout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpensDetails(String ticket, Intent started) {
		assertEquals(JobDetails.class.getName(), started.getComponent().getClassName());
		assertEquals(ticket, started.getStringExtra("ticketNo"));
	}

	@Test
	public void previousJobsListTheCustomersClosedSiteCallsNewestFirst() throws Exception {
		login("ravi", "ravi123");
		PreviousJobHistory screen = open(PreviousJobHistory.class, "T1004", "PreviousJobHistory", "Jobs");

		assertEquals("Previous Jobs", ((TextView) screen.findViewById(R.id.tvHeaderHistory)).getText().toString());
		// Rows run newest first by date, and a fourth row beyond the three closed calls shows only
		// dashes.
		assertEquals("T0901|11-10-2026|Card reader replaced|Ravi Menon", row(screen, R.id.llPreviousHistoryOneDocketNumberValues));
		assertEquals("T0902|9-1-2026|Cash cassette realigned|Anita Das", row(screen, R.id.llPreviousHistoryTwoDocketNumberValues));
		assertEquals("T0903|6-18-2026|Software reinstalled|Ravi Menon", row(screen, R.id.llPreviousHistoryThreeDocketNumberValues));
		assertEquals("-|-|-|-", row(screen, R.id.llPreviousHistoryFourDocketNumberValues));
		assertOpensDetails("T0902", press(screen, R.id.llPreviousHistoryTwoDocketNumberValues));
	}

	@Test
	public void previousPmListsTheCustomersClosedPmCalls() throws Exception {
		login("ravi", "ravi123");
		PreviousPMHistory screen = open(PreviousPMHistory.class, "P2001", "PreviousJobHistory", "PM");

		assertEquals("Previous PM", ((TextView) screen.findViewById(R.id.tvHeaderHistory)).getText().toString());
		// PM history puts a closing time in its third column instead of a comment.
		assertEquals("P1901|9-8-2026|September 10, 2026 01:00:00 PM|Ravi Menon", row(screen, R.id.llPreviousHistoryOneDocketNumberValues));
		assertEquals("P1902|6-5-2026|June 8, 2026 12:20:00 PM|Ravi Menon", row(screen, R.id.llPreviousHistoryTwoDocketNumberValues));
		assertEquals("-|-|-|-", row(screen, R.id.llPreviousHistoryThreeDocketNumberValues));
		assertOpensDetails("P1901", press(screen, R.id.llPreviousHistoryOneDocketNumberValues));
	}

	@Test
	public void previousHistoryListsDocketDiagnosisAndCustomer() throws Exception {
		login("ravi", "ravi123");
		PreviousHistory screen = open(PreviousHistory.class, "T1003", "PreviousHistory", "Jobs");

		// This screen has three columns: docket, diagnosis and customer.
		assertEquals("T0905|Battery replaced|Harbor Logistics", row(screen, R.id.llPreviousHistoryOneDocketNumberValues));
		assertEquals("-|-|-", row(screen, R.id.llPreviousHistoryTwoDocketNumberValues));
		assertOpensDetails("T0905", press(screen, R.id.llPreviousHistoryOneDocketNumberValues));
	}

	@Test
	public void aCustomerWithoutHistoryGetsEmptyRowsThatSayNoDataFound() throws Exception {
		login("ravi", "ravi123");
		PreviousJobHistory screen = open(PreviousJobHistory.class, "T1006", "PreviousJobHistory", "Jobs");

		assertEquals("-|-|-|-", row(screen, R.id.llPreviousHistoryOneDocketNumberValues));
		// Even the tenth row is blank when the customer has no history.
		assertEquals("-|-|-|-", row(screen, R.id.llPreviousHistoryTenDocketNumberValues));
		// A blank row opens nothing and answers with a message instead.
		assertNull(press(screen, R.id.llPreviousHistoryOneDocketNumberValues));
		assertEquals("No Data Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void eachHistoryScreenFetchesTheKindItsHeaderNames() throws Exception {
		login("ravi", "ravi123");
		// A job history screen given PM fetches PM calls and says so in its header.
		PreviousJobHistory pm = open(PreviousJobHistory.class, "P2001", "PreviousJobHistory", "PM");
		assertEquals("Previous PM", ((TextView) pm.findViewById(R.id.tvHeaderHistory)).getText().toString());
		assertEquals("P1901", row(pm, R.id.llPreviousHistoryOneDocketNumberValues).split("\\|")[0]);

		// The reverse holds too: the PM history screen given Jobs shows site calls.
		PreviousPMHistory jobs = open(PreviousPMHistory.class, "T1004", "PreviousJobHistory", "Jobs");
		assertEquals("Previous Jobs", ((TextView) jobs.findViewById(R.id.tvHeaderHistory)).getText().toString());
		assertEquals("T0901", row(jobs, R.id.llPreviousHistoryOneDocketNumberValues).split("\\|")[0]);
	}
}
