/*
 * Checks the job details list, its links and the report viewer. start opens details for a ticket;
 * shown reads what a row displays, and tap clicks the first row whose raw value matches and
 * returns the started screen. Row values of the form text^label open another docket when the label
 * is DocketNo, or the Reports web view with a server URL otherwise. The other tests cover an
 * unknown ticket's message and a comment holding a link without a title.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest extends ServerTest {

	private static JobDetails start(String ticket) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), JobDetails.class).putExtra("ticketNo", ticket);
		return Robolectric.buildActivity(JobDetails.class, in).setup().get();
	}

	/** Taps the first row whose value matches; returns what the tap started. */
	private static Intent tap(JobDetails screen, String valuePattern) {
		ListView list = screen.findViewById(R.id.lvJobDetails);
		for (int i = 0; i < screen.detailsList.size(); i++) {
			if (screen.detailsList.get(i).get("value").matches(valuePattern)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		// Failing loudly stops a test from going on with no intent.
		throw new AssertionError("no row " + valuePattern);
	}

	/**
	 * Returns the text in the row's R.id.artists view, the displayed value, for the first row with
	 * that field name.
	 */
	private static String shown(JobDetails screen, String field) {
		ListView list = screen.findViewById(R.id.lvJobDetails);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<String, String> row = screen.detailsList.get(i);
			if (row.get("field").equals(field))
				return ((TextView) adapter.getView(i, null, list).findViewById(R.id.artists)).getText().toString();
		}
		throw new AssertionError("no field " + field);
	}

	@Test
	public void listsTheCallAndOpensItsDocketsAndLinks() throws Exception {
		login("ravi", "ravi123");
		// The trailing space in the ticket must not reach the display: T1004 is shown trimmed.
		JobDetails screen = start("T1004 ");
		idleUntil(() -> ((ListView) screen.findViewById(R.id.lvJobDetails)).getAdapter() != null);

		assertEquals("T1004", shown(screen, "Ticket No"));
		assertEquals("Northwind Bank", shown(screen, "Customer"));
		assertEquals("Card reader checked", shown(screen, "Last Comments"));
		// For a link value the screen shows only the part after ^.
		assertEquals("site-photo-1.png", shown(screen, "Image"));

		Intent docket = tap(screen, "T0901\\^DocketNo");
		assertEquals(JobDetails.class.getName(), docket.getComponent().getClassName());
		assertEquals("T0901", docket.getStringExtra("ticketNo"));

		Intent link = tap(screen, "http://.*\\^site-photo-1.png");
		assertEquals(Reports.class.getName(), link.getComponent().getClassName());
		// File links point at the test server's files path for this ticket.
		assertEquals(server.url().replace("/Service.asmx", "/files/T1004/1"), link.getStringExtra("URL"));
		assertEquals("site-photo-1.png", link.getStringExtra("Title"));

		Reports report = Robolectric.buildActivity(Reports.class, link).setup().get();
		// Reports loads the URL it was given and uses the title as its header.
		assertEquals(link.getStringExtra("URL"), shadowOf((WebView) report.findViewById(R.id.wvReports)).getLastLoadedUrl());
		assertEquals("site-photo-1.png", ((TextView) report.findViewById(R.id.tvHeaderReports)).getText().toString());
	}

	@Test
	public void aTicketTheServerDoesNotKnowShowsItsMessage() throws Exception {
		login("ravi", "ravi123");
		start("T9999");
		// An unknown ticket produces an alert rather than a list.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals("No Records to Display", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aLinkWithoutATitleIsShownAsItIs() throws Exception {
		login("ravi", "ravi123");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PMCallCreate.class).putExtra("CallType", "Complaint");
		// A complaint call is created first, so a known ticket carries a comment holding a bare
		// link.
		PMCallCreate call = Robolectric.buildActivity(PMCallCreate.class, in).setup().get();
		((EditText) call.findViewById(R.id.etCustomer)).setText("Pioneer Foods");
		((EditText) call.findViewById(R.id.etContactPerson)).setText("Rahul Bose");
		((EditText) call.findViewById(R.id.etContactNo)).setText("9800000008");
		((EditText) call.findViewById(R.id.etProductCategory)).setText("Printer");
		((EditText) call.findViewById(R.id.etRemarks)).setText("Manual at http://printers.example.com/l7");
		// The new ticket number is taken from the save message by stripping its fixed prefix.
		String ticket = saveSays(call).replace("Call Created Successfully. Ticket No: ", "");

		JobDetails screen = start(ticket);
		idleUntil(() -> ((ListView) screen.findViewById(R.id.lvJobDetails)).getAdapter() != null);
		assertEquals("Manual at http://printers.example.com/l7", shown(screen, "Last Comments"));
		// A link with no ^title is shown whole and passed whole as the Title extra.
		assertEquals("Manual at http://printers.example.com/l7", tap(screen, "Manual at http://.*").getStringExtra("Title"));
	}
}
