/*
 * Collects a response category, a closure sub status and comments for the docket in the "ticketNo"
 * extra. Only response categories for the product in the "ProdCategory" extra are listed, and both
 * spinners treat position 0 as no choice. The "Callclose" extra does two jobs. It is the kind
 * passed to JobForm.queue, and when it equals "PMCallClose" the cached update goes to
 * pending_calls instead of pending_site_call_list. The database stays open from onCreate to
 * onDestroy so the save click can write through it.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.JobForm;

/**
 * "Job Completed" for a site call or a PM call. The close is queued in tbl_save_jobs under the
 * "Callclose" extra as TBL_NAME, and the cached row of that call's list is marked 'Call Closed'.
 */
public class ClosePendingJob extends Activity {

	Button btnNavigateBack, btnSave;
	EditText etComments;
	Spinner spResponseCategory, spClosureSubStatus;
	String docketno, strCallclose;
	SyncDBAdapter syncDBAdapter;
	SQLiteDatabase sqliteDB;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_pending_job);
		btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnSave = (Button) findViewById(R.id.btnSave);
		etComments = (EditText) findViewById(R.id.etComments);
		spResponseCategory = (Spinner) findViewById(R.id.spResponseCategory);
		spClosureSubStatus = (Spinner) findViewById(R.id.spClosureSubStatus);

		docketno = getIntent().getStringExtra("ticketNo");
		strCallclose = getIntent().getStringExtra("Callclose");
		((TextView) findViewById(R.id.tvDocketNo)).setText(docketno);
		((TextView) findViewById(R.id.tvCustomer)).setText(getIntent().getStringExtra("atmID"));
		((TextView) findViewById(R.id.tvJobDate)).setText(getIntent().getStringExtra("JobDate"));

		syncDBAdapter = new SyncDBAdapter(this);
		sqliteDB = syncDBAdapter.open().getDatabaseInstance();
		spResponseCategory.setAdapter(JobForm.choices(this, sqliteDB,
				"Select RESPONSE_CATEGORY from tbl_response_category where PRODUCT_CATEGORY=?",
				getIntent().getStringExtra("ProdCategory")));
		// Closure sub statuses are not filtered by product, unlike the response categories above.
		spClosureSubStatus.setAdapter(JobForm.choices(this, sqliteDB, "Select SUBVALS from tbl_closure_substatus"));

		btnNavigateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strComments = etComments.getText().toString().trim();
				String error = JobForm.commentsError(strComments);
				// The checks run in a fixed order: response category, then closure sub status,
				// then comments. Only the first failure is shown.
				if (spResponseCategory.getSelectedItemPosition() == 0) {
					JobForm.showAlertDialog(ClosePendingJob.this, "Please select a Response Category!", false);
				} else if (spClosureSubStatus.getSelectedItemPosition() == 0) {
					JobForm.showAlertDialog(ClosePendingJob.this, "Please select a Closure Sub Status!", false);
				} else if (error != null) {
					JobForm.showAlertDialog(ClosePendingJob.this, error, false);
				} else {
					// The two chosen texts take the places that a follow-up fills with its flag
					// and its sub status.
					JobForm.queue(ClosePendingJob.this, syncDBAdapter, strCallclose, docketno, strComments,
							spResponseCategory.getSelectedItem().toString(), spClosureSubStatus.getSelectedItem().toString());
					// The list screens refuse a call whose cached STAGE is 'Call Closed'.
					sqliteDB.execSQL("UPDATE " + (strCallclose.equals("PMCallClose") ? "pending_calls" : "pending_site_call_list")
							+ " SET STAGE='Call Closed' WHERE TICKET_NUMBER=?", new Object[] { docketno });
					JobForm.showAlertDialog(ClosePendingJob.this, "Saved Successfully", true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		syncDBAdapter.close();
	}
}
