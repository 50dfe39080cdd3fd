package com.obnedor.icrmmanager;

import android.database.Cursor;

/**
 * The PM calls' filter screen: PendingJobsFilteration on the same layout, with the PM call types
 * (sync_table key 'CallType') and the result under the *PendingCalls keys that PendingPM reads.
 */
public class PendingPMFilteration extends PendingJobsFilteration {

	@Override
	Cursor callTypes() {
		return readdata.rawQuery("Select SUBVALS,DEFS from sync_table where KEYS=?", new String[] { "CallType" });
	}

	/** fromDateSiteCall goes back as fromDatePendingCalls, and so on for the six filter keys. */
	@Override
	String resultKey(String siteCallKey) {
		return siteCallKey.replace("SiteCall", "PendingCalls");
	}
}
