/*
 * Checks the close screen for both kinds of pending call. setUp signs in, keeping the session
 * GUID, and seeds one site call, one PM call, response categories grouped by product category and
 * two closure sub statuses. The first test fakes a GPS fix, closes a site call and then a PM call,
 * and expects two queued rows carrying that fix, a timestamp in the engineer's time zone and a
 * Call Closed stage on each cached row. The second test walks the validation order and expects
 * nothing queued.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ClosePendingJobTest extends ServerTest {

	/**
	 * Session GUID returned by login; every queued close row must carry it.
	 */
	String guid;

	@Before
	public void setUp() throws Exception {
		guid = login("ravi", "ravi123");
		// Site calls are cached in pending_site_call_list and PM calls in pending_calls, so each
		// close must mark its own table.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "Siemens", null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		db.execSQL("INSERT INTO pending_site_call_list(TICKET_NUMBER,CUSTMER_NAME) VALUES('T1005','Greenfield School')");
		db.execSQL("INSERT INTO pending_calls(TICKET_NUMBER,BANK_NAME) VALUES('P2003','Summit Hotel')");
		// The second column is the product category, which picks the spinner entries: Printer
		// yields two, UPS two others.
		db.execSQL("INSERT INTO tbl_response_category VALUES('Paper Jam','Printer'),('Toner Replaced','Printer'),"
				+ "('Battery Replaced','UPS'),('Hardware Fault','UPS')");
		db.execSQL("INSERT INTO tbl_closure_substatus VALUES('1','Resolved'),('2','Resolved With Spares')");
	}

	private ClosePendingJob start(String ticket, String customer, String category, String callclose) {
		// Callclose decides the kind of close and is stored as the queued row's TBL_NAME.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ClosePendingJob.class).putExtra("ticketNo", ticket)
				.putExtra("pageno", "1").putExtra("atmID", customer).putExtra("JobDate", "12-9-2026")
				.putExtra("ProdCategory", category).putExtra("Callclose", callclose);
		return Robolectric.buildActivity(ClosePendingJob.class, in).setup().get();
	}

	@Test
	public void closingASiteCallAndAPmCallQueuesEachAndMarksItsCachedRow() throws Exception {
		// Permission, an enabled provider and a last known fix together let the screen read a
		// location; 13.0358 and 77.597 then appear as COL4 and COL5, with GPS as COL6.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.0358);
		fix.setLongitude(77.597);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ClosePendingJob site = start("T1005", "Greenfield School", "Printer", "SiteCallClose");
		assertEquals("Greenfield School", ((TextView) site.findViewById(R.id.tvCustomer)).getText().toString());
		Spinner categories = (Spinner) site.findViewById(R.id.spResponseCategory);
		// Only the product category passed in the intent filters the list, so the UPS entries are
		// absent.
		assertEquals(3, categories.getCount()); // --Select-- and the two Printer categories
		// Position 2 is the second Printer category, Toner Replaced, as the expected row shows.
		categories.setSelection(2);
		((Spinner) site.findViewById(R.id.spClosureSubStatus)).setSelection(1);
		((EditText) site.findViewById(R.id.etComments)).setText("Toner replaced, test print ok");
		assertEquals("Saved Successfully", saveSays(site));
		// A site-call close shows a dialog whose neutral button ends the screen; the looper is
		// idled so the finish request is processed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(site.isFinishing());

		// The PM close uses the UPS list, where position 1 is Battery Replaced and sub status
		// position 2 is Resolved With Spares.
		ClosePendingJob pm = start("P2003", "Summit Hotel", "UPS", "PMCallClose");
		((Spinner) pm.findViewById(R.id.spResponseCategory)).setSelection(1);
		((Spinner) pm.findViewById(R.id.spClosureSubStatus)).setSelection(2);
		((EditText) pm.findViewById(R.id.etComments)).setText("All checks done");
		assertEquals("Saved Successfully", saveSays(pm));

		// ORDER BY ROWNO keeps the rows in the order the two saves queued them.
		assertEquals("SiteCallClose|ravi|" + guid + "|T1005|Toner replaced, test print ok|13.0358|77.597|GPS|Toner Replaced|Resolved|;"
				+ "PMCallClose|ravi|" + guid + "|P2003|All checks done|13.0358|77.597|GPS|Battery Replaced|Resolved With Spares|;",
				rows("SELECT TBL_NAME,USERNAME,GUID,COL1,COL2,COL4,COL5,COL6,COL7,COL8,COL9 FROM tbl_save_jobs ORDER BY ROWNO"));
		// col3 is the activity time in the engineer's zone (GMT 330 minutes at login)
		SimpleDateFormat stamp = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a;", Locale.ENGLISH);
		// The trailing semicolon in the pattern consumes the row terminator that rows appends, and
		// +05:30 matches the 330-minute offset set at login.
		stamp.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		// The stamp must lie within a minute of now, which a wrong time zone would break by hours.
		assertTrue(Math.abs(stamp.parse(rows("SELECT COL3 FROM tbl_save_jobs LIMIT 1")).getTime() - System.currentTimeMillis()) < 60000);
		// Each close marks only its own cached table.
		assertEquals("Call Closed;", rows("SELECT STAGE FROM pending_site_call_list"));
		assertEquals("Call Closed;", rows("SELECT STAGE FROM pending_calls"));
	}

	@Test
	public void aCloseWithoutChoicesOrWithRefusedCommentsIsNotQueued() throws Exception {
		ClosePendingJob screen = start("T1005", "Greenfield School", "Printer", "SiteCallClose");
		EditText comments = (EditText) screen.findViewById(R.id.etComments);
		comments.setText("Fixed");
		// Validation runs in this order: response category, closure sub status, then comments.
		assertEquals("Please select a Response Category!", saveSays(screen));
		((Spinner) screen.findViewById(R.id.spResponseCategory)).setSelection(1);
		assertEquals("Please select a Closure Sub Status!", saveSays(screen));
		((Spinner) screen.findViewById(R.id.spClosureSubStatus)).setSelection(1);
		comments.setText("  ");
		// Comments of only spaces count as empty.
		assertEquals("Comments can't be Empty", saveSays(screen));
		comments.setText("Fixed <b>now</b>");
		// Markup in the comment is refused.
		assertEquals("Comments has Special Character", saveSays(screen));
		comments.setText("select all rows");
		// A plain word such as select is refused as well, so refusal is not limited to symbols.
		assertEquals("Comments has Special Character", saveSays(screen));

		assertEquals("", rows("SELECT * FROM tbl_save_jobs"));
		// The cached row's stage was never written, so it reads back as null.
		assertEquals("null;", rows("SELECT STAGE FROM pending_site_call_list"));
	}
}
