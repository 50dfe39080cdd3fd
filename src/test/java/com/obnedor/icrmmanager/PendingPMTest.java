/*
 * Drives the pending PM list end to end against the test server. It covers the engineer's own
 * calls and all jobs, the text filter, refresh, dialling a contact, the row menus and the screens
 * they open, and closing a call. It also covers the filter screen's server-side search, an empty
 * result, the date-order check and a request that gets no reply. Each test logs in as one engineer
 * and opens the list through HomeMenu. The static helpers here drive that screen and are shared
 * with PendingPMPagingTest.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingPMTest extends ServerTest {

	/**
	 * Runs before each test, so each one starts with ravi's session stored.
	 */
	@Before
	public void setUp() throws Exception {
		login("ravi", "ravi123");
	}

	/** Lets HomeMenu load after the login and opens PendingPM from its "Pending PM" tile. */
	static ActivityController<PendingPM> fromHome() throws Exception {
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		// Waits until HomeMenu's load has stored rows in pending_site_call_list and the latest
		// dialog is no longer showing.
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.clickableLayoutPM).performClick();
		// PendingPM is built from the intent HomeMenu started, so it gets the tile's extras. The
		// controller is returned so callers can pause, stop and restart the screen.
		return Robolectric.buildActivity(PendingPM.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Does what the user does, then waits for the list request it starts to be answered. */
	static void andWait(Runnable action) throws InterruptedException {
		action.run();
		// Checks only the latest dialog, so an action that shows no new dialog is judged by the
		// one shown before it.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Sends a lone ACTION_DOWN at (0, 0); the radio buttons the tests touch change the list after
	 * it.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The dockets the list shows. */
	static List<String> shown(PendingPM pm) {
		ListView list = pm.findViewById(R.id.calllistview);
		List<String> dockets = new ArrayList<>();
		// Builds a fresh view for each adapter position, so rows are read whether or not they are
		// laid out. A list with no adapter gives an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			dockets.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvDocketNumber)).getText().toString());
		}
		return dockets;
	}

	/** Taps the row of the docket and returns the menu's items. */
	static List<CharSequence> menuOf(PendingPM pm, String docket) {
		ListView list = pm.findViewById(R.id.calllistview);
		// The docket's position in the shown list serves as both the position and the id of the
		// click.
		int i = shown(pm).indexOf(docket);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The row click opens the menu as the latest alert dialog, and its items are read from
		// there.
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/** Opens the filter screen from Search and fills it in; the caller taps its search button. */
	static PendingPMFilteration filterScreen(PendingPM pm, int callType, int field, int wildCard, String text) {
		pm.findViewById(R.id.search_ATM).performClick();
		// Search starts the filter screen for a result, and that intent is used to build it.
		PendingPMFilteration filter = Robolectric.buildActivity(PendingPMFilteration.class,
				shadowOf(pm).getNextStartedActivityForResult().intent).setup().get();
		((Spinner) filter.findViewById(R.id.Sitespinner_Search_CallType)).setSelection(callType);
		((Spinner) filter.findViewById(R.id.Sitespinner_Search_Field)).setSelection(field);
		((Spinner) filter.findViewById(R.id.Sitespinner_Search_Wildcard)).setSelection(wildCard);
		((EditText) filter.findViewById(R.id.Siteedit_Search_Value)).setText(text);
		// Lets the selections and text settle on the main looper before the caller taps search.
		shadowOf(Looper.getMainLooper()).idle();
		return filter;
	}

	/** Searches with the filter and hands its result back to the list, as Android would. */
	static void filter(PendingPM pm, int callType, int field, int wildCard, String text) throws InterruptedException {
		PendingPMFilteration filter = filterScreen(pm, callType, field, wildCard, text);
		filter.findViewById(R.id.Sitebutton_Search_ATM).performClick();
		// The filter's result code and intent are delivered to the list by hand, and the list
		// request this sets off is waited for.
		andWait(() -> shadowOf(pm).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent()));
	}

	@Test
	public void listsTheEngineersPmCallsAllJobsAndTheTextFilter() throws Exception {
		PendingPM pm = fromHome().get();
		// Ravi has four PM calls, all on one page.
		assertEquals(Arrays.asList("P2001", "P2002", "P2003", "P2004"), shown(pm));
		assertEquals("4", text(pm, R.id.records));
		assertEquals("1", text(pm, R.id.textTotalPages));

		// one page: neither Next nor Previous moves
		pm.findViewById(R.id.button_Next).performClick();
		assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
		pm.findViewById(R.id.button_Previous).performClick();
		assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());

		// The second radio button loads all jobs in the server's order, including P2005 and P2006,
		// which ravi's own list did not show.
		andWait(() -> touch(pm.findViewById(R.id.radioButton2)));
		assertEquals(Arrays.asList("P2005", "P2001", "P2002", "P2006", "P2003", "P2004"), shown(pm));
		assertEquals("6", text(pm, R.id.records));

		// btnFilter brings up the text field; typing "summit" leaves only P2003 and updates the
		// record count without a wait.
		pm.findViewById(R.id.btnFilter).performClick();
		((EditText) pm.findViewById(R.id.tvFilterATMID)).setText("summit");
		assertEquals(Arrays.asList("P2003"), shown(pm));
		assertEquals("1", text(pm, R.id.records));

		// Refresh reloads all jobs with a "List Updated" toast, and all six rows show again.
		andWait(() -> pm.findViewById(R.id.ref).performClick());
		assertEquals("List Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(6, shown(pm).size());
		andWait(() -> touch(pm.findViewById(R.id.radioButton1)));
		assertEquals(Arrays.asList("P2001", "P2002", "P2003", "P2004"), shown(pm));

		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM is set ready before the contact number is tapped, and the tap starts ACTION_DIAL
		// with that row's number.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		ListView list = pm.findViewById(R.id.calllistview);
		// Position 2 is P2003 in ravi's own list.
		list.getAdapter().getView(2, null, list).findViewById(R.id.tvPMContactNumber).performClick();
		Intent dial = shadowOf(pm).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9800000006", dial.getDataString());
	}

	@Test
	public void menusOpenTheirScreensAndACallClosedHereIsAlreadyCompleted() throws Exception {
		ActivityController<PendingPM> controller = fromHome();
		PendingPM pm = controller.get();
		List<Class<?>> screens = Arrays.asList(ClosePendingJob.class, FileAttach.class, CaptureSignature.class, JobDetails.class,
				PreviousPMHistory.class);
		List<Intent> opened = new ArrayList<>();
		for (int item = 0; item < screens.size(); item++) {
			// The menu is opened again on each pass and must hold the same five items. Item i
			// opens screens[i] with the ticket number.
			assertEquals(Arrays.asList("PM Completed", "Upload Image", "Acknowledgement", "Job Details", "Previous PM"), menuOf(pm, "P2003"));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			opened.add(shadowOf(pm).getNextStartedActivity());
			assertEquals(screens.get(item).getName(), opened.get(item).getComponent().getClassName());
			assertEquals("P2003", opened.get(item).getStringExtra("ticketNo"));
		}
		Intent close = opened.get(0);
		// PM Completed passes the row's customer, job date, product category, close mode and page
		// number to ClosePendingJob.
		assertEquals("Summit Hotel|12-2-2026|UPS|PMCallClose|1", close.getStringExtra("atmID") + "|" + close.getStringExtra("JobDate") + "|"
				+ close.getStringExtra("ProdCategory") + "|" + close.getStringExtra("Callclose") + "|" + close.getStringExtra("pageno"));
		assertEquals("Summit Hotel|Pending", opened.get(1).getStringExtra("atmID") + "|" + opened.get(1).getStringExtra("PagesFrom"));
		assertEquals("Pending", opened.get(2).getStringExtra("PagesFrom"));
		assertEquals("PM", opened.get(4).getStringExtra("PreviousJobHistory"));

		// PM Completed, saved on its screen, back to the list
		controller.pause().stop();
		// The list is stopped while the closing screen is used, as when one screen opens over
		// another, and resumed after the save.
		ClosePendingJob closing = Robolectric.buildActivity(ClosePendingJob.class, close).setup().get();
		((Spinner) closing.findViewById(R.id.spResponseCategory)).setSelection(1);
		((Spinner) closing.findViewById(R.id.spClosureSubStatus)).setSelection(1);
		((EditText) closing.findViewById(R.id.etComments)).setText("All checks done");
		assertEquals("Saved Successfully", saveSays(closing));
		controller.restart().start().resume();
		// After resuming, the list shows one call waiting to be sent for update.
		assertEquals(View.VISIBLE, pm.findViewById(R.id.llPendingForUpdate).getVisibility());
		assertEquals("1", text(pm, R.id.tvNoOfPendingUpdate));
		menuOf(pm, "P2003");
		// Item 3 is Job Details; for a call closed here it shows an alert rather than opening the
		// screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("This Call already Completed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// another engineer's call: only the two read-only choices
		andWait(() -> touch(pm.findViewById(R.id.radioButton2)));
		// Another engineer's call gets only two menu items, so item 0 here opens JobDetails.
		assertEquals(Arrays.asList("Jobs Details", "Previous PM"), menuOf(pm, "P2005"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent details = shadowOf(pm).getNextStartedActivity();
		assertEquals(JobDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("P2005", details.getStringExtra("ticketNo"));
	}

	@Test
	public void theFilterScreensChoiceFiltersTheListOnTheServer() throws Exception {
		PendingPM pm = fromHome().get();
		// Arguments are spinner positions for call type, field and wildcard, then the text. Call
		// type 3 with empty text leaves only P2003.
		filter(pm, 3, 1, 0, ""); // Annual PM
		assertEquals(Arrays.asList("P2003"), shown(pm));
		assertEquals("1", text(pm, R.id.records));
		filter(pm, 0, 1, 1, "green"); // Customer starts with
		assertEquals(Arrays.asList("P2002"), shown(pm));
	}

	@Test
	public void aFilterMatchingNothingEmptiesTheListAndDatesMustBeInOrder() throws Exception {
		PendingPM pm = fromHome().get();
		// Call type 1 with field 0, wildcard 3 and text "P2002" matches no call.
		filter(pm, 1, 0, 3, "P2002"); // Quarterly PM with ticket P2002: none
		assertEquals(View.VISIBLE, pm.findViewById(R.id.norecord).getVisibility());
		assertEquals(View.GONE, pm.findViewById(R.id.calllistview).getVisibility());
		assertEquals("0", text(pm, R.id.records));
		assertEquals("[]", shown(pm).toString());
		// The empty answer leaves no rows in pending_calls.
		assertEquals("", rows("SELECT * FROM pending_calls"));

		// A From date later than the To date makes search show an alert, and the filter screen
		// stays open.
		PendingPMFilteration filter = filterScreen(pm, 0, 1, 0, "");
		((EditText) filter.findViewById(R.id.Siteedit_Search_From_Date)).setText("12-31-2026");
		((EditText) filter.findViewById(R.id.Siteedit_Search_To_Date)).setText("12-1-2026");
		filter.findViewById(R.id.Sitebutton_Search_ATM).performClick();
		assertEquals("Date From cannot be greater than Date To", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(false, filter.isFinishing());
	}

	@Test
	public void aListRequestThatGetsNoReplyClosesTheDialogAndKeepsTheList() throws Exception {
		PendingPM pm = fromHome().get();
		// An empty reply to GetPendingCall means the refresh gets no answer. The replies are
		// cleared in finally, so later tests of the class see the normal server.
		server.replies.put("GetPendingCall", "");
		try {
			andWait(() -> pm.findViewById(R.id.ref).performClick());
		} finally {
			server.replies.clear();
		}
		// The list keeps the four rows it had before the refresh.
		assertEquals(Arrays.asList("P2001", "P2002", "P2003", "P2004"), shown(pm));
	}
}
