/*
 * Opens the report list from HomeMenu's Reports tile and checks what it does with the server's
 * report entries. Entries are listed by title, and a tapped entry opens Reports with its link,
 * title and type, which then loads the link in a WebView. An entry without a link is left out.
 * Logging out from the list ends the server session, clears the stored GUID, stops the app's
 * services and kills the process.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ServerTest {

	/** The report list, opened as HomeMenu's "Reports" tile opens it, once the reports are listed. */
	private static DynamicReportListActivity reportList() throws Exception {
		HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
		// Waits for HomeMenu's rows to be stored and its dialog to close, as before opening any
		// tile.
		idleUntil(() -> !rows("SELECT * FROM pending_site_call_list").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		// Drops activities HomeMenu started while loading, so the next started activity is the
		// report list.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.clickableLayoutReports).performClick();
		DynamicReportListActivity screen = Robolectric.buildActivity(DynamicReportListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The list gets an adapter only once the reports request has been answered.
		idleUntil(() -> ((ListView) screen.findViewById(R.id.lvDynamicReportsList)).getAdapter() != null);
		return screen;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Builds a fresh view for each position and reads its title.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvReportTitle)).getText().toString());
		return titles;
	}

	@Test
	public void aListedReportOpensItsPage() throws Exception {
		login("ravi", "ravi123");
		DynamicReportListActivity screen = reportList();
		ListView list = screen.findViewById(R.id.lvDynamicReportsList);
		// The server's default report list has three entries.
		assertEquals(List.of("Pending Calls", "Closed Calls", "Engineer Locations"), titles(list));

		// Position 1 is Closed Calls.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Reports.class.getName(), open.getComponent().getClassName());
		// Report links sit under the server's base address, with /Service.asmx replaced by the
		// report path.
		assertEquals(server.url().replace("/Service.asmx", "/reports/closed"), open.getStringExtra("URL"));
		assertEquals("Closed Calls", open.getStringExtra("Title"));
		assertEquals("Web", open.getStringExtra("Type"));

		Reports report = Robolectric.buildActivity(Reports.class, open).setup().get();
		// Reports loads the URL extra into its WebView and shows the title in its header.
		assertEquals(open.getStringExtra("URL"), shadowOf((WebView) report.findViewById(R.id.wvReports)).getLastLoadedUrl());
		assertEquals("Closed Calls", ((TextView) report.findViewById(R.id.tvHeaderReports)).getText().toString());
	}

	@Test
	public void logoutFromTheReportListEndsTheSession() throws Exception {
		// login returns the session's GUID, which is checked on the server after the logout.
		String guid = login("anita", "anita123");
		DynamicReportListActivity screen = reportList();

		screen.findViewById(R.id.imageView1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());
		// The positive button confirms the exit, and the logout runs from there.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> screen.isFinishing());

		assertFalse(server.isSessionActive(guid));
		assertEquals("", prefs().getString("GUID", ""));
		List<String> stopped = new ArrayList<>();
		// Drains each service stop the application recorded.
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; )
			stopped.add(s.getComponent().getClassName());
		// containsAll lets other services be stopped as well.
		assertTrue(stopped.containsAll(List.of(UpdateEngineerLocation.class.getName(), SyncService.class.getName(),
				AttachmentSendingService.class.getName())));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aReportEntryWithoutItsLinkIsLeftOutAndTheOthersOpenTheirOwnPages() throws Exception {
		login("ravi", "ravi123");
		String base = server.url().replace("/Service.asmx", "/reports/");
		// The middle entry has no ReportLink and is left out, so Closed Calls moves up to position
		// 1.
		server.replies.put("fnReportsList_new", "{\"Reports\":[{\"ReportTitle\":\"Pending Calls\",\"ReportLink\":\"" + base
				+ "pending\",\"ReportType\":\"Web\"},{\"ReportTitle\":\"Draft\",\"ReportType\":\"Web\"},"
				+ "{\"ReportTitle\":\"Closed Calls\",\"ReportLink\":\"" + base + "closed\",\"ReportType\":\"Web\"}]}");
		try {
			DynamicReportListActivity screen = reportList();
			ListView list = screen.findViewById(R.id.lvDynamicReportsList);
			assertEquals(List.of("Pending Calls", "Closed Calls"), titles(list));
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertEquals(base + "closed", open.getStringExtra("URL"));
			assertEquals("Closed Calls", open.getStringExtra("Title"));
		} finally {
			// Removed in finally so the other tests get the default list.
			server.replies.remove("fnReportsList_new");
		}
	}
}
