/*
 * Exercises PMCallCreate against the test server from ServerTest. The CallType extra makes it
 * either create a new call or record spares against an existing ticket. Each test logs in first
 * and seeds the local material table that feeds the material spinner. Saved data is checked by
 * opening JobDetails on the ticket and reading its rows as field=value strings. Validation,
 * network loss and server refusals are checked through the message saveSays returns.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PMCallCreateTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		// Login comes first so the saves below are made within a server session.
		login("ravi", "ravi123");
		// Opens the app's own database and seeds three materials; the spares spinner lists entries
		// from this table.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		db.execSQL("INSERT INTO tbl_material_master VALUES('Card Reader','ATM'),('Cash Cassette','ATM'),('Toner','Printer')");
	}

	/**
	 * A null ticket opens the screen for a new call; a ticket number, together with page number 1,
	 * opens it for that existing job.
	 */
	private static PMCallCreate start(String callType, String ticket) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PMCallCreate.class).putExtra("CallType", callType);
		if (ticket != null) {
			in.putExtra("ticketNo", ticket).putExtra("pageno", "1");
		}
		return Robolectric.buildActivity(PMCallCreate.class, in).setup().get();
	}

	/** Opens the create-call screen as the home menu does and taps one of its buttons. */
	private static PMCallCreate fromCreateCalls(int button) {
		// The intent is taken from CreateCalls' own click, so the extras that button sets are part
		// of the test.
		CreateCalls calls = Robolectric.buildActivity(CreateCalls.class).setup().get();
		calls.findViewById(button).performClick();
		return Robolectric.buildActivity(PMCallCreate.class, shadowOf(calls).getNextStartedActivity()).setup().get();
	}

	private static void type(PMCallCreate screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens JobDetails on the ticket and returns its rows as "field=shown value". */
	private static List<String> details(String ticket) throws InterruptedException {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), JobDetails.class).putExtra("ticketNo", ticket);
		ListView list = Robolectric.buildActivity(JobDetails.class, in).setup().get().findViewById(R.id.lvJobDetails);
		// JobDetails sets its adapter only after loading the ticket, so the rows are read once an
		// adapter exists.
		idleUntil(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row joins the title view and the value view, for example "Stage=Open".
			rows.add(((TextView) row.findViewById(R.id.titles)).getText() + "=" + ((TextView) row.findViewById(R.id.artists)).getText());
		}
		return rows;
	}

	@Test
	public void aComplaintCallCreatedOnTheScreenShowsItsNewTicket() throws Exception {
		PMCallCreate screen = fromCreateCalls(R.id.btnCompCall);
		// A complaint call hides the spares section.
		assertEquals(View.GONE, screen.findViewById(R.id.llSpares).getVisibility());
		type(screen, R.id.etCustomer, "Pioneer Foods");
		type(screen, R.id.etContactPerson, "Rahul Bose");
		type(screen, R.id.etContactNo, "9800000008");
		type(screen, R.id.etProductCategory, "Printer");
		type(screen, R.id.etProductDescription, "Laser Printer L7");
		type(screen, R.id.etRemarks, "Paper feed grinding");
		// T1017 is the ticket number the test server gives this new call, and the success message
		// shows it.
		assertEquals("Call Created Successfully. Ticket No: T1017", saveSays(screen));

		List<String> rows = details("T1017");
		// containsAll ignores order and extra rows; the engineer is filled from the logged-in
		// user, not from the form.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Ticket No=T1017", "Customer=Pioneer Foods",
				"Contact Person=Rahul Bose", "Contact Number=9800000008", "Product=Laser Printer L7", "Product Category=Printer",
				"Engineer=Ravi Menon", "Stage=Open")));
	}

	@Test
	public void sparesUsedAreRecordedOnTheJob() throws Exception {
		// Spares mode on T1004 hides the call section and shows the ticket number on screen.
		PMCallCreate screen = start("spares", "T1004");
		assertEquals(View.GONE, screen.findViewById(R.id.llCall).getVisibility());
		assertEquals("T1004", ((TextView) screen.findViewById(R.id.tvDocketNo)).getText().toString());
		((Spinner) screen.findViewById(R.id.spMaterialType)).setSelection(2);
		// Spinner position 2 is Cash Cassette, the second seeded material, as the saved row below
		// confirms; position 0 is not a material.
		type(screen, R.id.etQuantity, "2");
		type(screen, R.id.etRemarks, "Jammed cassette swapped");
		assertEquals("Spares Saved for Ticket No: T1004", saveSays(screen));

		List<String> rows = details("T1004");
		// The Card Reader row was already on T1004 in the server's data, and the new spare is
		// listed beside it.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Spare Used=Card Reader x 1 (Faulty reader swapped)",
				"Spare Used=Cash Cassette x 2 (Jammed cassette swapped)")));
	}

	@Test
	public void missingFieldsNoNetworkAndTheServersRefusalAreShown() throws Exception {
		PMCallCreate call = start("PM", null);
		type(call, R.id.etCustomer, "Summit Hotel");
		type(call, R.id.etContactPerson, "Karan Mehta");
		// Fields are checked in order and the first blank one is reported: customer and contact
		// person pass, contact number fails.
		assertEquals("Contact No can't be Empty", saveSays(call));

		PMCallCreate spares = start("spares", "T0901");
		// In spares mode the material is checked before the quantity, and the server is asked only
		// once both pass.
		assertEquals("Please select a Material Type!", saveSays(spares));
		((Spinner) spares.findViewById(R.id.spMaterialType)).setSelection(1);
		assertEquals("Quantity can't be Empty", saveSays(spares));
		type(spares, R.id.etQuantity, "1");
		// T0901 passes the local checks, but the server refuses it as closed and its reply is
		// shown as is.
		assertEquals("Ticket No Already Closed", saveSays(spares));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is marked disconnected, and the connectivity check then stops the save
		// before any request.
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertEquals("Please Check Your Network Connection", saveSays(spares));
	}

	@Test
	public void aReplyWithAnEmptyBodyIsShownAsAFailure() throws Exception {
		PMCallCreate screen = fromCreateCalls(R.id.btnCompCall);
		type(screen, R.id.etCustomer, "Pioneer Foods");
		type(screen, R.id.etContactPerson, "Rahul Bose");
		type(screen, R.id.etContactNo, "9800000008");
		type(screen, R.id.etProductCategory, "Printer");
		// An empty reply body for CreateCall must be shown as a failed connection, not as a
		// success.
		server.replies.put("CreateCall", "");
		try {
			assertEquals("Cannot connect to server", saveSays(screen));
		} finally {
			// The stubbed reply is removed even if the assertion fails, so it does not stay in
			// place after this test.
			server.replies.remove("CreateCall");
		}
	}
}
