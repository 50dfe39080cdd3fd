/*
 * Checks the question icon that PendingJobsListAdapter shows on each row, which depends on the row
 * map's mCallAcceptedIcon value. Two hand-built rows are rendered through getView inside a plain
 * Activity, and the visibility of each row's lockImg view is compared.
 */
package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.obnedor.icrmmanager.adapter.PendingJobsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PendingJobsListAdapterTest {

	/**
	 * Each row map carries only the keys this check needs: ticket, product description and the
	 * accepted flag.
	 */
	private HashMap<String, String> row(String ticket, String accepted) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ticketno", ticket);
		map.put("productDescription", "Printer");
		map.put("mCallAcceptedIcon", accepted);
		return map;
	}

	@Test
	public void questionIconShowsOnlyForCallsNotYetAccepted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// The padded " No " still counts as not accepted.
		rows.add(row("T1", " No "));
		rows.add(row("T2", "Yes"));
		PendingJobsListAdapter adapter = new PendingJobsListAdapter(activity, rows);
		FrameLayout parent = new FrameLayout(activity);

		// Row 0 (T1, not accepted) shows the icon; row 1 (T2, Yes) hides it.
		assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.lockImg).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.lockImg).getVisibility());
	}
}
