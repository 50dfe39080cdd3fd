/*
 * Checks that the PM filter screen, opened from the pending PM list's Search button, hands its
 * chosen dates, call type, field, wildcard and trimmed text back to the list as an OK result. The
 * test logs in, opens the list through HomeMenu and builds the filter screen from the intent the
 * list started for a result. It then fills the screen in, taps its search button and reads the
 * result intent's extras.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingPMFilterationTest extends ServerTest {

	@Test
	public void searchHandsTheChosenFilterBackUnderThePMKeys() throws Exception {
		login("ravi", "ravi123");
		PendingPM pm = PendingPMTest.fromHome().get();
		pm.findViewById(R.id.search_ATM).performClick();
		PendingPMFilteration screen = Robolectric.buildActivity(PendingPMFilteration.class,
				shadowOf(pm).getNextStartedActivityForResult().intent).setup().get();
		Spinner callType = screen.findViewById(R.id.Sitespinner_Search_CallType);
		// The call type spinner holds four entries with "-ALL-" selected first, and position 1
		// comes back as "Quarterly PM" in the result.
		assertEquals(4, callType.getCount());
		assertEquals("-ALL-", callType.getSelectedItem());
		callType.setSelection(1);
		((EditText) screen.findViewById(R.id.Siteedit_Search_From_Date)).setText("11-1-2026");
		((EditText) screen.findViewById(R.id.Siteedit_Search_To_Date)).setText("12-31-2026");
		((Spinner) screen.findViewById(R.id.Sitespinner_Search_Field)).setSelection(0);
		((Spinner) screen.findViewById(R.id.Sitespinner_Search_Wildcard)).setSelection(1);
		((EditText) screen.findViewById(R.id.Siteedit_Search_Value)).setText(" P20 ");
		// Lets the main looper run what the selections and text changes queued before the search
		// button reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.Sitebutton_Search_ATM).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("11-1-2026", result.getStringExtra("fromDatePendingCalls"));
		assertEquals("12-31-2026", result.getStringExtra("toDatePendingCalls"));
		assertEquals("Quarterly PM", result.getStringExtra("callTypePendingCalls"));
		assertEquals("TicketNo", result.getStringExtra("fieldPendingCalls"));
		assertEquals("Starts With", result.getStringExtra("wildCardPendingCalls"));
		// The value was typed as " P20 " with spaces on both sides and comes back trimmed.
		assertEquals("P20", result.getStringExtra("fieldTextPendingCalls"));
		// The result also asks for page 1 and the "MyJobs" job type, values the test never sets.
		assertEquals("1", result.getStringExtra("pageno"));
		assertEquals("MyJobs", result.getStringExtra("JobType"));
	}
}
