/*
 * Walks the pending PM list's server-side paging with Next and Previous. The class runs its own
 * server because it first creates seven PM calls, and those would change the lists PendingPMTest
 * expects. It then checks the record, page-count and page counters and the toast at each bound. It
 * also checks that the text filter keeps the page label, and that a list opened from a search's
 * values keeps the page it moved to across a stop and restart.
 */
package com.obnedor.icrmmanager;

import static com.obnedor.icrmmanager.PendingPMTest.andWait;
import static com.obnedor.icrmmanager.PendingPMTest.shown;
import static com.obnedor.icrmmanager.PendingPMTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Its own server: the PM calls it creates would change the lists of PendingPMTest. */
@RunWith(RobolectricTestRunner.class)
public class PendingPMPagingTest extends ServerTest {

	@Test
	public void nextAndPreviousWalkTheServersPagesUpToTheirBounds() throws Exception {
		// seven more PM calls for ravi, created as the engineer would: 11 calls, two pages of 10
		login("ravi", "ravi123");
		// Each pass builds PMCallCreate as a "PM" call, fills its fields and saves. Tickets are
		// numbered on from P2007, so pass 0 gets P2007 and pass 6 gets P2013.
		for (int i = 0; i < 7; i++) {
			PMCallCreate create = Robolectric.buildActivity(PMCallCreate.class,
					new Intent(RuntimeEnvironment.getApplication(), PMCallCreate.class).putExtra("CallType", "PM")).setup().get();
			((EditText) create.findViewById(R.id.etCustomer)).setText("Lakeside Mall");
			((EditText) create.findViewById(R.id.etContactPerson)).setText("Sara Thomas");
			((EditText) create.findViewById(R.id.etContactNo)).setText("9800000007");
			((EditText) create.findViewById(R.id.etProductCategory)).setText("ATM");
			((EditText) create.findViewById(R.id.etProductDescription)).setText("ATM Model X200");
			assertEquals("Call Created Successfully. Ticket No: P" + (2007 + i), saveSays(create));
		}

		PendingPM pm = PendingPMTest.fromHome().get();
		// Records, total pages and current page joined by '|'. The 11 calls at 10 per page give 2
		// pages, and page 1 shows first.
		assertEquals("11|2|1", text(pm, R.id.records) + "|" + text(pm, R.id.textTotalPages) + "|" + text(pm, R.id.text_Pno));
		assertEquals(10, shown(pm).size());

		// andWait clicks, then waits until the list request's dialog has closed.
		andWait(() -> pm.findViewById(R.id.button_Next).performClick());
		assertEquals("2", text(pm, R.id.text_Pno));
		// The second page holds the eleventh call, P2004.
		assertEquals(Arrays.asList("P2004"), shown(pm));
		// the text filter keeps the label of the page it filters
		((EditText) pm.findViewById(R.id.tvFilterATMID)).setText("oakridge");
		// The text filter applies without waiting on the server, and the page label stays at 2.
		assertEquals("2", text(pm, R.id.text_Pno));
		pm.findViewById(R.id.button_Next).performClick();
		// On the last page Next only shows a toast; its capital "You" differs from Previous's
		// message.
		assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(pm, R.id.text_Pno));

		andWait(() -> pm.findViewById(R.id.button_Previous).performClick());
		assertEquals("1", text(pm, R.id.text_Pno));
		assertEquals(10, shown(pm).size());
		// On page 1, Previous only shows its own toast and stays on the page.
		pm.findViewById(R.id.button_Previous).performClick();
		assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());

		// opened with a search's values: the page the engineer moved to is kept when the list shows again
		ActivityController<PendingPM> searched = Robolectric.buildActivity(PendingPM.class,
				new Intent(RuntimeEnvironment.getApplication(), PendingPM.class).putExtra("fromPendingSearch", "fromPendingSearch")
						.putExtra("pageno", "1").putExtra("fromDatePendingCalls", "").putExtra("toDatePendingCalls", "")
						.putExtra("callTypePendingCalls", "").putExtra("fieldPendingCalls", "").putExtra("wildCardPendingCalls", "")
						.putExtra("fieldTextPendingCalls", "")).setup();
		// With every filter extra empty, the searched list shows the same 11 calls, 10 of them on
		// page 1.
		PendingPM found = searched.get();
		// A no-op action, so andWait only waits for the request the screen started on its own.
		andWait(() -> {});
		assertEquals(10, shown(found).size());
		andWait(() -> found.findViewById(R.id.button_Next).performClick());
		assertEquals(Arrays.asList("P2004"), shown(found));
		// Stopping and restarting runs the screen's lifecycle again, and the list that loads
		// afterwards must still be page 2.
		searched.pause().stop();
		andWait(() -> searched.restart().start().resume());
		assertEquals("2", text(found, R.id.text_Pno));
		assertEquals(Arrays.asList("P2004"), shown(found));
	}
}
