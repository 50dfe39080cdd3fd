package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends ServerTest {

	static Proxy proxy;

	@BeforeClass
	public static void startProxy() throws Exception {
		proxy = new Proxy(server.url(), "<sync_count[^>]*>(\\d+)<");
	}

	@AfterClass
	public static void stopProxy() {
		proxy.stop();
	}

	/** Logs in and lets HomeMenu cache both lists and the masters. */
	@Before
	public void home() throws Exception {
		proxy.held = null;
		login("ravi", "ravi123");
		Robolectric.buildActivity(HomeMenu.class).setup();
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		proxy.down = false;
		proxy.tries.clear();
	}

	/** A network change makes HomeMenu start the service, which is created as Android would, and its timer ticks once. */
	private static void startSync() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(SyncService.class.getName()));
		Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
		tick();
	}

	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Opens the screen with the extras (name, value, ...), types the comments, picks the entries (spinner, position, ...) and saves. */
	private static void save(Class<? extends Activity> screen, String comments, int[] picks, String... extras) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			in.putExtra(extras[i], extras[i + 1]);
		}
		Activity shown = Robolectric.buildActivity(screen, in).setup().get();
		((EditText) shown.findViewById(R.id.etComments)).setText(comments);
		for (int i = 0; i < picks.length; i += 2) {
			((Spinner) shown.findViewById(picks[i])).setSelection(picks[i + 1]);
		}
		if (screen == CallAccepted.class) {
			((EditText) shown.findViewById(R.id.etETADate)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L)));
			((EditText) shown.findViewById(R.id.etETATime)).setText("10:30");
		}
		assertEquals("Saved Successfully", saveSays(shown));
	}

	private static String queue() {
		return rows("SELECT TBL_NAME,COL1,SYNC_COUNT FROM tbl_save_jobs");
	}

	@Test
	public void followUpRowsChangeTheCallsOnTheServerAndLeaveTheQueue() throws Exception {
		save(CallAccepted.class, "On my way", new int[0], "CallAccept", "CallAccepted", "ticketNo", "T1001", "pageno", "1");
		save(CallAccepted.class, "Not my area", new int[]{R.id.spSubStatus, 1}, "CallAccept", "CallRejected", "ticketNo", "T1002", "pageno", "1");
		save(CancelPMFollowUpJob.class, "Battery fitted", new int[]{R.id.spSubStatus, 1}, "ticketNo", "T1006", "pageno", "1", "SubStatus", "Parts Awaited", "flag", "Followup");
		assertEquals("Followup|T1001|0;Followup|T1002|0;Followup|T1006|0;", queue());

		startSync();
		idleUntil(() -> queue().isEmpty());

		assertEquals("Engineer Started|Yes", server.call("T1001").get("CurrentActivity") + "|" + server.call("T1001").get("CallAccepted"));
		assertEquals("Rejected|Not My Area", server.call("T1002").get("Stage") + "|" + server.call("T1002").get("SubStatus"));
		assertEquals("Work In Progress|Battery fitted", server.call("T1006").get("SubStatus") + "|" + server.call("T1006").get("LastComments"));
	}

	@Test
	public void closeRowsCloseTheCallsAndReloadTheirLists() throws Exception {
		assertEquals("1;", rows("SELECT COUNT(*) FROM pending_site_call_list WHERE TICKET_NUMBER='T1005'"));
		assertEquals("1;", rows("SELECT COUNT(*) FROM pending_calls WHERE TICKET_NUMBER='P2003'"));
		save(ClosePendingJob.class, "Toner replaced", new int[]{R.id.spResponseCategory, 2, R.id.spClosureSubStatus, 1}, "ticketNo", "T1005", "pageno", "1", "atmID", "Greenfield School",
				"JobDate", "12-9-2026", "ProdCategory", "Printer", "Callclose", "SiteCallClose");
		save(ClosePendingJob.class, "All checks done", new int[]{R.id.spResponseCategory, 1, R.id.spClosureSubStatus, 1}, "ticketNo", "P2003", "pageno", "1", "atmID", "Summit Hotel",
				"JobDate", "12-2-2026", "ProdCategory", "UPS", "Callclose", "PMCallClose");

		startSync();
		idleUntil(() -> queue().isEmpty() && rows("SELECT * FROM pending_site_call_list WHERE TICKET_NUMBER='T1005'").isEmpty()
				&& rows("SELECT * FROM pending_calls WHERE TICKET_NUMBER='P2003'").isEmpty());

		assertEquals("Closed|Toner replaced", server.call("T1005").get("Stage") + "|" + server.call("T1005").get("Diagnosis"));
		assertEquals("Closed|All checks done", server.call("P2003").get("Stage") + "|" + server.call("P2003").get("Diagnosis"));
		// reloaded, not emptied: the other calls are back
		assertEquals("T1006;P2001;", rows("SELECT TICKET_NUMBER FROM pending_site_call_list WHERE TICKET_NUMBER='T1006'")
				+ rows("SELECT TICKET_NUMBER FROM pending_calls WHERE TICKET_NUMBER='P2001'"));
	}

	@Test
	public void aRowTheServiceCannotTakeIsTriedThreeTimesThenDropped() throws Exception {
		save(CancelPMFollowUpJob.class, "Load test due", new int[]{R.id.spSubStatus, 3}, "ticketNo", "T1007", "pageno", "1", "SubStatus", "Work In Progress", "flag", "Followup");
		prefs().edit().putString("URL_LINK", proxy.url()).commit();
		proxy.down = true;

		startSync();
		idleUntil(() -> proxy.tries.size() == 3 && queue().isEmpty());

		assertEquals(Arrays.asList("1", "2", "3"), proxy.tries);
		assertEquals("Work In Progress", server.call("T1007").get("SubStatus"));
	}

	@Test
	public void aRowStaysQueuedUntilItsLastTryAnswersAndATickDoesNotSendItAgain() throws Exception {
		save(CancelPMFollowUpJob.class, "Load test done", new int[]{R.id.spSubStatus, 3}, "ticketNo", "T1009", "pageno", "1", "SubStatus", "Work In Progress", "flag", "Followup");
		prefs().edit().putString("URL_LINK", proxy.url()).commit();
		proxy.down = true;
		proxy.held = "3";

		startSync();
		idleUntil(() -> proxy.tries.size() == 3);
		// the third try is still on its way: the row waits for its answer, and the next tick sends nothing more
		tick();
		assertEquals("Followup|T1009|3;", queue());

		proxy.down = false;
		proxy.held = null;
		idleUntil(() -> queue().isEmpty());
		assertEquals(Arrays.asList("1", "2", "3"), proxy.tries);
		assertEquals("Load test done", server.call("T1009").get("LastComments"));
	}

	@Test
	public void aRowTheServerRefusesIsDroppedAtOnce() throws Exception {
		// T0901 is already closed on the server
		save(ClosePendingJob.class, "Fixed again", new int[]{R.id.spResponseCategory, 1, R.id.spClosureSubStatus, 1}, "ticketNo", "T0901", "pageno", "1", "atmID", "Northwind Bank",
				"JobDate", "11-10-2026", "ProdCategory", "ATM", "Callclose", "SiteCallClose");
		prefs().edit().putString("URL_LINK", proxy.url()).commit();

		startSync();
		idleUntil(() -> queue().isEmpty());

		assertEquals(Arrays.asList("1"), proxy.tries);
		assertEquals("Card reader replaced", server.call("T0901").get("Diagnosis"));
	}

	/** The notification the service shows: title, text, and the screen it opens. */
	private static String notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
		return shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "|"
				+ opens[opens.length - 1].getComponent().getShortClassName();
	}

	/** Creates a call of the type on the create-call screen; the server flags the list as changed for every session. */
	private static String create(String callType) throws Exception {
		PMCallCreate screen = Robolectric.buildActivity(PMCallCreate.class,
				new Intent(RuntimeEnvironment.getApplication(), PMCallCreate.class).putExtra("CallType", callType)).setup().get();
		int[] fields = {R.id.etCustomer, R.id.etContactPerson, R.id.etContactNo, R.id.etProductCategory};
		String[] values = {"Lakeside Mall", "Sara Thomas", "9800000007", "ATM"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		}
		return saveSays(screen);
	}

	@Test
	public void listsChangedElsewhereAreReloadedAndAnnounced() throws Exception {
		startSync();
		assertEquals("Call Created Successfully. Ticket No: P2007", create("PM"));

		tick();
		idleUntil(() -> !rows("SELECT * FROM pending_calls WHERE TICKET_NUMBER='P2007'").isEmpty());
		assertEquals("Acme CRM|Data Synced Successfully|.PendingPM", notification());

		assertEquals("Call Created Successfully. Ticket No: T1017", create("Complaint"));

		tick();
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list WHERE TICKET_NUMBER='T1017'").isEmpty());
		idleUntil(() -> notification().endsWith(".PendingJobs"));
		assertEquals("Acme CRM|Data Synced Successfully|.PendingJobs", notification());

		// both lists changed ("1^1"): the site list the notification opens is reloaded too
		create("PM");
		assertEquals("Call Created Successfully. Ticket No: T1018", create("Complaint"));
		tick();
		idleUntil(() -> notification().contains("Dispatched"));
		assertEquals("Acme CRM|New Job/PM has been Dispatched|.PendingJobs", notification());
		assertEquals("T1018;", rows("SELECT TICKET_NUMBER FROM pending_site_call_list WHERE TICKET_NUMBER='T1018'"));
	}
}
