/*
 * Drives the PendingJobs list against the test server from ServerTest. Setup logs in, lets
 * HomeMenu fill the pending_site_call_list table, then opens the list from its tile. The shared
 * fields hold the controller, activity and list view, which open sets and most helpers read, so
 * open or the same setup must run first. Helpers wait for the progress dialog after each reload,
 * read docket numbers off the adapter, tap rows for their action menus and follow the intents
 * those menus start.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PendingJobsTest extends ServerTest {

	/**
	 * Kept so tests can pause, resume and restart the same PendingJobs instance.
	 */
	ActivityController<PendingJobs> controller;
	PendingJobs jobs;
	ListView list;

	/** Logs ravi in, lets the home menu load and opens its Pending Jobs tile. */
	private void open() throws Exception {
		login("ravi", "ravi123");
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		// The table being filled and HomeMenu's dialog closing are both awaited before the tile is
		// tapped.
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.clickableLayoutPendingJobs).performClick();
		// The intent comes from HomeMenu's click, so the list gets the same extras as when the
		// tile is tapped in the app.
		controller = Robolectric.buildActivity(PendingJobs.class, shadowOf(home).getNextStartedActivity()).setup();
		jobs = controller.get();
		list = jobs.findViewById(R.id.calllistview);
		// PendingJobs loads behind its own progress dialog; once it closes, the first page is on
		// screen.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs an action that reloads the list and waits for the server's answer. */
	private void load(Runnable action) throws Exception {
		// The wait only looks at the latest dialog, so it suits actions whose reload shows a
		// progress dialog; a no-op action just waits out a load already started.
		action.run();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private String text(int id) {
		return ((TextView) jobs.findViewById(id)).getText().toString();
	}

	/** The dockets on screen. */
	private List<String> dockets() {
		List<String> shown = new ArrayList<>();
		// The null check returns an empty list while no adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvDocketNumberJob)).getText().toString());
		}
		return shown;
	}

	private AlertDialog tapRow(String docket) {
		// indexOf gives -1 for a docket not on screen, so callers pass only dockets that are
		// shown.
		int i = dockets().indexOf(docket);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the row, then the menu item, and returns the screen it opened. */
	private Intent menu(String docket, int item) {
		// Item positions follow the menu's own order, which differs between own jobs and other
		// engineers' jobs.
		shadowOf(tapRow(docket)).clickOnItem(item);
		return shadowOf(jobs).getNextStartedActivity();
	}

	private List<CharSequence> items(AlertDialog menu) {
		return Arrays.asList(shadowOf(menu).getItems());
	}

	/** A tap: the radio buttons act on their touch events. */
	private void touch(int id) {
		// Both down and up are sent because the radio buttons act on touch events, not on
		// performClick.
		jobs.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		jobs.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void pagesThroughTheEngineersJobsWithinTheirBounds() throws Exception {
		open();
		// Page 1 holds ten jobs in the server's order, not sorted by ticket; 13 jobs at ten per
		// page make two pages.
		assertEquals(Arrays.asList("T1001", "T1003", "T1002", "T1004", "T1005", "T1006", "T1007", "T1008", "T1009", "T1010"), dockets());
		assertEquals("13", text(R.id.records));
		assertEquals("2", text(R.id.textTotalPages));

		jobs.findViewById(R.id.button_Previous).performClick();
		// The two boundary toasts differ in capitalisation, so each assertion matches its own text
		// exactly.
		assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());
		load(() -> jobs.findViewById(R.id.button_Next).performClick());
		assertEquals("2", text(R.id.text_Pno));
		assertEquals(Arrays.asList("T1011", "T1012", "T1013"), dockets());
		jobs.findViewById(R.id.button_Next).performClick();
		// On the last page Next is refused with a toast and no reload, so no wait is needed.
		assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
		load(() -> jobs.findViewById(R.id.button_Previous).performClick());
		assertEquals("1", text(R.id.text_Pno));
		assertEquals(10, dockets().size());
	}

	@Test
	public void allJobsShowOtherEngineersJobsReadOnlyAndMyJobsComeBack() throws Exception {
		open();
		// Switching to all jobs reloads from the server: 16 records, with another engineer's T1014
		// first.
		load(() -> touch(R.id.radioButton2));
		assertEquals("16", text(R.id.records));
		assertEquals("T1014", dockets().get(0));
		AlertDialog menu = tapRow("T1014");
		// Another engineer's job offers only two viewing items instead of the seven for an own
		// job.
		assertEquals(Arrays.asList("Jobs Details", "Previous Jobs"), items(menu));
		shadowOf(menu).clickOnItem(1);
		Intent history = shadowOf(jobs).getNextStartedActivity();
		assertEquals(PreviousJobHistory.class.getName(), history.getComponent().getClassName());
		assertEquals("T1014", history.getStringExtra("ticketNo"));

		load(() -> touch(R.id.radioButton1));
		assertEquals("13", text(R.id.records));
		// Returning to my jobs also stores the choice in the JobList preference.
		assertEquals("MyJobs", prefs().getString("JobList", ""));
	}

	@Test
	public void theTextFilterNarrowsTheRowsAndRefreshReloads() throws Exception {
		open();
		// The filter button reveals the text box; typing narrows the loaded page without a reload,
		// and lower-case "northwind" matches the Northwind Bank jobs.
		jobs.findViewById(R.id.btnFilter).performClick();
		assertEquals(View.VISIBLE, jobs.findViewById(R.id.llFilterATMID).getVisibility());
		((EditText) jobs.findViewById(R.id.tvFilterATMID)).setText("northwind");
		assertEquals(Arrays.asList("T1001", "T1004"), dockets());
		assertEquals("2", text(R.id.records));

		// Refresh drops the text filter and reloads page 1 from the server.
		load(() -> jobs.findViewById(R.id.ref).performClick());
		assertEquals(10, dockets().size());
		assertEquals("13", text(R.id.records));

		// filtering page 2 keeps its page label, so Prev goes back to page 1
		load(() -> jobs.findViewById(R.id.button_Next).performClick());
		((EditText) jobs.findViewById(R.id.tvFilterATMID)).setText("harbor");
		assertEquals(Arrays.asList("T1013"), dockets());
		assertEquals("2", text(R.id.text_Pno));
		load(() -> jobs.findViewById(R.id.button_Previous).performClick());
		assertEquals("1", text(R.id.text_Pno));
	}

	@Test
	public void tappingTheContactNumberOpensTheDialer() throws Exception {
		open();
		// The SIM is made ready before the tap; row 1 is T1003, and its contact number is the one
		// dialed.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		list.getAdapter().getView(1, null, list).findViewById(R.id.tvContactNumber).performClick();
		Intent dial = shadowOf(jobs).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		assertEquals("tel:9800000003", dial.getData().toString());
	}

	@Test
	public void theOwnJobMenuOpensEachWorkScreenWithTheJob() throws Exception {
		open();
		// For an own job, menu positions 0 to 6 open these seven screens in this order, and each
		// gets the ticket number.
		List<Class<?>> screens = Arrays.asList(ClosePendingJob.class, CancelPMFollowUpJob.class, PMCallCreate.class,
				FileAttach.class, CaptureSignature.class, JobDetails.class, PreviousJobHistory.class);
		assertEquals(7, items(tapRow("T1004")).size());
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < screens.size(); i++) {
			// menu taps the row again each time, so every item is chosen from a fresh menu.
			opened.add(menu("T1004", i));
			assertEquals(screens.get(i).getName(), opened.get(i).getComponent().getClassName());
			assertEquals("T1004", opened.get(i).getStringExtra("ticketNo"));
		}
		Intent close = opened.get(0);
		// The close screen gets customer, job date, product category, a mode flag and page number,
		// joined so one assertion checks all five.
		assertEquals("Northwind Bank|12-10-2026|ATM|SiteCallClose|1", close.getStringExtra("atmID") + "|" + close.getStringExtra("JobDate")
				+ "|" + close.getStringExtra("ProdCategory") + "|" + close.getStringExtra("Callclose") + "|" + close.getStringExtra("pageno"));
		// Position 1 opens the follow-up screen preset to Work In Progress; position 2 opens
		// PMCallCreate in spares mode.
		assertEquals("Work In Progress|Followup", opened.get(1).getStringExtra("SubStatus") + "|" + opened.get(1).getStringExtra("flag"));
		assertEquals("spares", opened.get(2).getStringExtra("CallType"));
		assertEquals("Northwind Bank", opened.get(3).getStringExtra("atmID"));
		assertEquals("Sitecall|Northwind Bank", opened.get(4).getStringExtra("PagesFrom") + "|" + opened.get(4).getStringExtra("atmID"));
		assertEquals("Jobs", opened.get(6).getStringExtra("PreviousJobHistory"));
	}

	@Test
	public void acceptingAndClosingFromTheMenusQueueRowsTheBadgeCounts() throws Exception {
		open();
		// The pending-for-update bar stays hidden while nothing is queued.
		assertEquals(View.GONE, jobs.findViewById(R.id.llPendingForUpdate).getVisibility());
		AlertDialog menu = tapRow("T1001");
		// A job not yet accepted offers accept and reject before the two viewing items.
		assertEquals(Arrays.asList("Call Accepted", "Call Rejected", "Jobs Details", "Previous Jobs"), items(menu));
		shadowOf(menu).clickOnItem(0);
		Intent in = shadowOf(jobs).getNextStartedActivity();
		assertEquals("CallAccepted", in.getStringExtra("CallAccept"));
		CallAccepted accept = Robolectric.buildActivity(CallAccepted.class, in).setup().get();
		// 86400000 ms is one day, so the ETA date, in dd/MM/yyyy, is the day after the test runs.
		String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
		((EditText) accept.findViewById(R.id.etETADate)).setText(tomorrow);
		((EditText) accept.findViewById(R.id.etETATime)).setText("10:30");
		((EditText) accept.findViewById(R.id.etComments)).setText("On my way");
		accept.findViewById(R.id.btnSave).performClick();

		ClosePendingJob close = Robolectric.buildActivity(ClosePendingJob.class, menu("T1004", 0)).setup().get();
		((Spinner) close.findViewById(R.id.spResponseCategory)).setSelection(1);
		((Spinner) close.findViewById(R.id.spClosureSubStatus)).setSelection(1);
		((EditText) close.findViewById(R.id.etComments)).setText("Card reader replaced");
		assertEquals("Saved Successfully", saveSays(close));

		// Pausing and resuming the list refreshes the badge: the accept and the close give a count
		// of 2.
		controller.pause().resume();
		assertEquals(View.VISIBLE, jobs.findViewById(R.id.llPendingForUpdate).getVisibility());
		assertEquals("2", text(R.id.tvNoOfPendingUpdate));
		// The closed job now answers a tap with this message instead of its menu.
		assertEquals("This Call already Completed/Rejected", shadowOf(tapRow("T1004")).getMessage().toString());
	}

	/** Opens the search screen from the list, lets the engineer choose there and hands its result back. */
	private void search(Consumer<PendingJobsFilteration> choose) throws Exception {
		jobs.findViewById(R.id.search_ATM).performClick();
		// The list starts the search screen for a result; the request intent is kept so the result
		// can be fed back with it.
		Intent in = shadowOf(jobs).getNextStartedActivityForResult().intent;
		PendingJobsFilteration screen = Robolectric.buildActivity(PendingJobsFilteration.class, in).setup().get();
		choose.accept(screen);
		screen.findViewById(R.id.Sitebutton_Search_ATM).performClick();
		// Feeding the result back makes the list reload from the server with the chosen filter.
		load(() -> shadowOf(jobs).receiveResult(in, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
	}

	/** Picks a day of December 2026 in the date field's picker. */
	private static void pick(Activity screen, int field, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 11 is December.
		picker.updateDate(2026, 11, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the picker's callback write the date into the field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.Siteedit_Search_Value)).setText(text);
	}

	@Test
	public void theSearchScreensFilterIsAppliedByTheServer() throws Exception {
		open();
		search(s -> {
			// 4 to 10 December keeps four of page 1's jobs.
			pick(s, R.id.Siteedit_Search_From_Date, 4);
			pick(s, R.id.Siteedit_Search_To_Date, 10);
		});
		assertEquals(Arrays.asList("T1004", "T1005", "T1006", "T1007"), dockets());
		search(s -> ((Spinner) s.findViewById(R.id.Sitespinner_Search_CallType)).setSelection(2)); // Installation
		// T1012 comes from page 2, so a search covers all the engineer's jobs, not just the page
		// on screen.
		assertEquals(Arrays.asList("T1003", "T1007", "T1012"), dockets());
		search(s -> type(s, "Harbor")); // Customer, Contains: the screen's defaults
		assertEquals(Arrays.asList("T1003", "T1013"), dockets());
		// records shows the size of the search result, not the unfiltered total.
		assertEquals("2", text(R.id.records));
	}

	@Test
	public void aSearchThatFindsNothingEmptiesTheList() throws Exception {
		open();
		// A search with no match hides the list, shows the empty-state view and clears the local
		// table, which rows then returns as an empty string.
		search(s -> type(s, "Nowhere Corp"));
		assertEquals(View.VISIBLE, jobs.findViewById(R.id.norecordss).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("0", text(R.id.records));
		assertEquals("", rows("SELECT * FROM pending_site_call_list"));
	}

	@Test
	public void theMapGetsTheJobsOnScreen() throws Exception {
		open();
		jobs.findViewById(R.id.mapbtn).performClick();
		Intent map = shadowOf(jobs).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		// The map gets exactly the dockets on the current page, in the same order, with parallel
		// contact and coordinate lists.
		assertEquals(dockets(), map.getStringArrayListExtra("ATMSite"));
		assertEquals("Arjun Shah|12.9716|77.5946", map.getStringArrayListExtra("ATMID").get(0) + "|"
				+ map.getStringArrayListExtra("Latitude").get(0) + "|" + map.getStringArrayListExtra("Longitude").get(0));
		// Ten entries: only page 1's jobs are sent.
		assertEquals(10, map.getStringArrayListExtra("Longitude").size());
	}

	@Test
	public void aListOpenedWithASearchKeepsThePageTheEngineerMovedTo() throws Exception {
		// Same setup as open, except the list is opened directly with search extras instead of
		// through the home tile.
		login("ravi", "ravi123");
		Robolectric.buildActivity(HomeMenu.class).setup();
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		// Empty call type, field, wildcard and text with a November to December date range still
		// return all 13 jobs.
		Intent searched = new Intent(RuntimeEnvironment.getApplication(), PendingJobs.class)
				.putExtra("fromPendingSearch", "fromPendingSearch").putExtra("pageno", "1")
				.putExtra(PendingJobs.KEY_FROM_DATE_SITECALL, "11-1-2026").putExtra(PendingJobs.KEY_TO_DATE_SITECALL, "12-31-2026")
				.putExtra(PendingJobs.KEY_CALL_TYPE_SITECALL, "").putExtra(PendingJobs.KEY_FIELD_SITECALL, "")
				.putExtra(PendingJobs.KEY_WILD_CARD_SITECALL, "").putExtra(PendingJobs.KEY_FIELD_TEXT_SITECALL, "");
		controller = Robolectric.buildActivity(PendingJobs.class, searched).setup();
		jobs = controller.get();
		list = jobs.findViewById(R.id.calllistview);
		// The no-op action just waits for the load started during setup.
		load(() -> {});
		assertEquals("13", text(R.id.records));
		load(() -> jobs.findViewById(R.id.button_Next).performClick());
		assertEquals(Arrays.asList("T1011", "T1012", "T1013"), dockets());

		// the engineer looks at a job's details and comes back to the list
		assertEquals(JobDetails.class.getName(), menu("T1012", 5).getComponent().getClassName());
		// Stopping and restarting the same instance, as when coming back from JobDetails, must
		// keep page 2 and its rows instead of returning to page 1.
		controller.pause().stop();
		load(() -> controller.restart().start().resume());
		assertEquals("2", text(R.id.text_Pno));
		assertEquals(Arrays.asList("T1011", "T1012", "T1013"), dockets());
	}
}
