package com.obnedor.icrmmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.Connection;
import com.obnedor.icrmmanager.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PendingPMFilterationTest extends ServerTest {

	@Test
	public void searchHandsTheChosenFilterBackUnderThePMKeys() throws Exception {
		login("ravi", "ravi123");
		// The master lists as HomeMenu caches them.
		JSONObject masters = new JSONObject(new Connection().checkprogress(new SoapObject(Utilities.NAMESPACE, "FnListValuesSync"),
				"Synergy.ICRM/FnListValuesSync", server.url()));
		SyncDBAdapter cache = new SyncDBAdapter(RuntimeEnvironment.getApplication());
		cache.open();
		JSONArray sub = masters.getJSONArray("SubMaster"), fields = masters.getJSONArray("FieldMaster");
		for (int i = 0; i < sub.length(); i++)
			cache.insertRecords(sub.getJSONObject(i).getString("Key"), sub.getJSONObject(i).getString("Subval"), sub.getJSONObject(i).getString("Def"));
		for (int i = 0; i < fields.length(); i++)
			cache.insertFields(fields.getJSONObject(i).getString("FieldID"), fields.getJSONObject(i).getString("Value"), fields.getJSONObject(i).getString("Def"));
		cache.close();

		Intent in = new Intent(RuntimeEnvironment.getApplication(), PendingPMFilteration.class)
				.putExtra("pageno", "2").putExtra("JobType", "MyJobs");
		PendingPMFilteration screen = Robolectric.buildActivity(PendingPMFilteration.class, in).setup().get();
		Spinner callType = screen.findViewById(R.id.Sitespinner_Search_CallType);
		assertEquals(4, callType.getCount());
		assertEquals("-ALL-", callType.getSelectedItem());
		callType.setSelection(1);
		((EditText) screen.findViewById(R.id.Siteedit_Search_From_Date)).setText("11-1-2026");
		((EditText) screen.findViewById(R.id.Siteedit_Search_To_Date)).setText("12-31-2026");
		((Spinner) screen.findViewById(R.id.Sitespinner_Search_Field)).setSelection(0);
		((Spinner) screen.findViewById(R.id.Sitespinner_Search_Wildcard)).setSelection(1);
		((EditText) screen.findViewById(R.id.Siteedit_Search_Value)).setText(" P20 ");
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.Sitebutton_Search_ATM).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("11-1-2026", result.getStringExtra("fromDatePendingCalls"));
		assertEquals("12-31-2026", result.getStringExtra("toDatePendingCalls"));
		assertEquals("Quarterly PM", result.getStringExtra("callTypePendingCalls"));
		assertEquals("TicketNo", result.getStringExtra("fieldPendingCalls"));
		assertEquals("Starts With", result.getStringExtra("wildCardPendingCalls"));
		assertEquals("P20", result.getStringExtra("fieldTextPendingCalls"));
		assertEquals("1", result.getStringExtra("pageno"));
		assertEquals("MyJobs", result.getStringExtra("JobType"));
	}
}
