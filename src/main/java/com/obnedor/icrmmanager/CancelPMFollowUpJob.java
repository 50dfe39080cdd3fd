/*
 * Shows a follow-up form for the docket in the "ticketNo" extra, with sub statuses from
 * tbl_sub_status loaded into a spinner that starts on the call's present sub status. The database
 * opened in onCreate stays open for the save click and is closed in onDestroy. Saving needs a sub
 * status past position 0 and comments for which JobForm.commentsError returns null. Only then is
 * the follow-up queued and, after it, the cached call row updated.
 */
package com.obnedor.icrmmanager;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.icrmmanager.adapter.SyncDBAdapter;
import com.obnedor.icrmmanager.helper.JobForm;

/**
 * "Follow-Up Notes" of a site call: a sub status and comments, queued in tbl_save_jobs as a
 * "Followup" row whose mode (col7) is the "flag" extra; the cached SUB_STATUS follows.
 */
public class CancelPMFollowUpJob extends Activity {

	Button btnNavigateBack, btnSave;
	EditText etComments;
	Spinner spSubStatus;
	String docketno;
	/**
	 * Opened in onCreate and closed in onDestroy; sqliteDB is its database and the save click
	 * writes through it, so both must stay open as long as the screen can be clicked.
	 */
	SyncDBAdapter syncDBAdapter;
	SQLiteDatabase sqliteDB;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followup);
		btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
		btnSave = (Button) findViewById(R.id.btnSave);
		etComments = (EditText) findViewById(R.id.etComments);
		spSubStatus = (Spinner) findViewById(R.id.spSubStatus);

		docketno = getIntent().getStringExtra("ticketNo");
		((TextView) findViewById(R.id.tvDocketNo)).setText(docketno);

		syncDBAdapter = new SyncDBAdapter(this);
		sqliteDB = syncDBAdapter.open().getDatabaseInstance();
		ArrayAdapter<String> subStatus = JobForm.choices(this, sqliteDB, "Select SUBVALS from tbl_sub_status");
		spSubStatus.setAdapter(subStatus);
		// The call's present sub status, when it is one of the list
		int present = subStatus.getPosition(getIntent().getStringExtra("SubStatus"));
		// getPosition gives -1 for a value not in the list, and position 0 is the entry the save
		// check treats as no choice, so only a real match is selected; a null or unknown extra
		// leaves the spinner at 0.
		if (present > 0) {
			spSubStatus.setSelection(present);
		}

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
				// The sub status is checked before the comments, so when both are wrong only the
				// sub status alert shows.
				if (spSubStatus.getSelectedItemPosition() == 0) {
					JobForm.showAlertDialog(CancelPMFollowUpJob.this, "Please select a Sub Status!", false);
				} else if (error != null) {
					JobForm.showAlertDialog(CancelPMFollowUpJob.this, error, false);
				} else {
					String strSubStatus = spSubStatus.getSelectedItem().toString();
					JobForm.queue(CancelPMFollowUpJob.this, syncDBAdapter, "Followup", docketno, strComments,
							getIntent().getStringExtra("flag"), strSubStatus);
					// The call's cached row gets the sub status just saved; a docket that is not
					// in the table changes no row.
					sqliteDB.execSQL("UPDATE pending_site_call_list SET SUB_STATUS=? WHERE TICKET_NUMBER=?",
							new Object[] { strSubStatus, docketno });
					JobForm.showAlertDialog(CancelPMFollowUpJob.this, "Saved Successfully", true);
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
