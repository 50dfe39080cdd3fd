/*
 * Keeps one SQLite handle from DatabaseHelper and writes app data into local tables with
 * parameterised INSERT OR REPLACE statements, plus bulk deletes that clear the lookup tables.
 * Every insert and delete works on the sqliteDB field, so open() must run before them and close()
 * ends that handle. deleteSaveJobs is the one method that asks dbHelper for a handle itself, so it
 * can run without open(). Whether INSERT OR REPLACE overwrites an earlier row instead of adding
 * one depends on the unique or primary keys each table declares.
 */
package com.obnedor.icrmmanager.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

public class SyncDBAdapter {

	/**
	 * Kept only so the constructor can pass it to DatabaseHelper.
	 */
	Context context;
	DatabaseHelper dbHelper;
	/**
	 * Null until open() runs, so any insert, delete or close() called before open() throws a
	 * NullPointerException.
	 */
	SQLiteDatabase sqliteDB;

	public SyncDBAdapter(Context ctx) {
		this.context = ctx;
		// Only builds the helper; no database handle is taken until open() asks for one.
		dbHelper = new DatabaseHelper(context, "Siemens", null, DatabaseHelper.DATABASE_VERSION);
	}

	/**
	 * Returns this so calls can be chained, for example new
	 * SyncDBAdapter(ctx).open().insertFields(...). An SQLiteException from either helper call
	 * reaches the caller.
	 */
	public SyncDBAdapter open() throws SQLiteException {
		sqliteDB = dbHelper.getWritableDatabase();
		// The field keeps the handle from this second call, replacing the one just taken from
		// getWritableDatabase.
		sqliteDB = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Hands out the shared handle itself, so a caller that closes it also closes it for this
	 * adapter.
	 */
	public SQLiteDatabase getDatabaseInstance() {
		return sqliteDB;
	}

	public void insertRecords(String keyString, String subValString,
			String defValString) {
		// Values are bound to the ? placeholders in order, so quotes inside the strings need no
		// escaping, and a null argument is stored as SQL NULL.
		sqliteDB.execSQL("INSERT OR REPLACE INTO sync_table(KEYS,SUBVALS,DEFS)"
				+ "VALUES(?,?,?)", new Object[] { keyString, subValString,
				defValString });

	}

	public void close() {
		// After this, every insert or delete fails until open() assigns a fresh handle.
		sqliteDB.close();
	}

	public void insertFields(String fid, String fval, String fdef) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO field_table"
				+ "(FIELDID, FIELDVALUES, FIELDDEF)" + "VALUES(?,?,?)",
				new Object[] { fid, fval, fdef });

	}

	public void insertFileAttachments(String tno, String capturedImageFilePath,
			String imgname, String comment, String isCameraImage, String atmID) {
		// isCameraImage is stored as whatever string the caller passes; nothing here turns it into
		// a boolean.
		sqliteDB.execSQL("INSERT OR REPLACE INTO file_attachments"
				+ "(TICKET_NO,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,ATM_ID)"
				+ " VALUES(?,?,?,?,?,?)", new Object[] { tno,
				capturedImageFilePath, imgname, comment, isCameraImage, atmID });

	}

	public void insertSignAttachments(String docketNumber, String location,
			String fileName, String personname) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO"
				+ " sign_attachments(TICKET_NUMBER,SIGN_LOCATION,"
				+ "FILE_NAME,PERSON_NAME) VALUES(?,?,?,?)", new Object[] {
				docketNumber, location, fileName, personname });

	}

	public void insertClosedQuestionnaire(String atmId, String strCallType,
			String docket_number, String networkStatus, String visitedTime,
			String answers, String latitudes, String longitudes,
			String traceUsing, String unique_id) {
		// The ten arguments fill the columns in the order listed, so docket_number lands in SRNO
		// and visitedTime in VISITED_DATE.
		sqliteDB.execSQL("INSERT OR REPLACE INTO questionnaire_completed"
				+ "(ATMID,CALL_TYPE,SRNO, NETWORK_STATUS, VISITED_DATE,"
				+ "ANSWERS, LATITUDE, LONGITUDE, TRACED_USING,UNIQUE_ID) VALUES"
				+ "(?,?,?,?,?,?,?,?,?,?)", new Object[] { atmId, strCallType,
				docket_number, networkStatus, visitedTime, answers, latitudes,
				longitudes, traceUsing, unique_id });

	}

	public void insertClosedSiteCall(String srNumber, String strComments,
			String activityDateTime, String lat, String longi,
			String tracedUsing, String startDate, String endDate,
			String responseCategory, String lastUpdateDate,
			String activityDate, String activityTimeTaken, String type,
			String uniqueId) {
		// Fourteen columns and fourteen placeholders. An argument added on one side only makes
		// execSQL throw, because the number of bound values must match the number of placeholders.
		sqliteDB.execSQL("INSERT OR REPLACE INTO site_call_closure_table"
				+ "(SRNO, COMMENTS,ACTIVITY_DATE_TIME, LATITUDE, LONGITUDE,"
				+ "TRACED_USING,START_DATE,END_DATE,RESPONSE_CATEGORY,"
				+ "LAST_UPDATE_DATE,ACTIVITY_DATE,TIME_TAKEN,TYPE,UNIQUE_ID) VALUES"
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { srNumber,
				strComments, activityDateTime, lat, longi, tracedUsing,
				startDate, endDate, responseCategory, lastUpdateDate,
				activityDate, activityTimeTaken, type, uniqueId });

	}
	
	public void updateOrder(String uniqueId, String DOCKET_NUMBER) {
		// Each call writes one pair linking uniqueId to DOCKET_NUMBER.
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_update_order"
				+ "(UNIQUE_ID,DOCKET_NUMBER)"
				+ "VALUES(?,?)", new Object[] { uniqueId, DOCKET_NUMBER });

	}

	public void insertIntoAllAnswers(String srNumber, String questionCode,
			String questions, String answers, String mandatory_answer,
			String comments) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO quetionnaire_answers"
				+ "(SRNO, QUESTION_CODE,QUESTION,ANSWERS,MANDATORY_ANSWER,COMMENTS)"
				+ "VALUES(?,?,?,?,?,?)", new Object[] { srNumber, questionCode,
				questions, answers, mandatory_answer, comments });

	}

	public void insertIntoAllQuestions(String srNumber, String questionCode,
			String questions, String answers_type, String mandatory_values,
			String default_value, String qustionType) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO QuestionnareList"
				+ "(SRNO, QUESTION_CODE,QUESTION,ANSWERS_TYPE,MANADATORY_VALUES,"
				+ "DEFAULT_VALUE,QUESTION_TYPE)" + "VALUES(?,?,?,?,?,?,?)",
				new Object[] { srNumber, questionCode, questions, answers_type,
						mandatory_values, default_value, qustionType });

	}

	public void deleteAllQuestions() {
		// Empties the table but keeps its definition, so insertIntoAllQuestions can refill it at
		// once.
		sqliteDB.execSQL("DELETE FROM QuestionnareList");
	}

	/**
	 * Clears the seven lookup tables filled by insertRecords, insertFields and the
	 * insertSubStatus-style methods. QuestionnareList and quetionnaire_answers are left alone.
	 */
	public void deleteSyncTable() {

		// No transaction wraps these statements, so each DELETE stands on its own. If one table is
		// missing, the tables before it are already empty, the ones after it are untouched, and
		// the caller is never told.
		try {
			sqliteDB.execSQL("DELETE FROM sync_table");
			sqliteDB.execSQL("DELETE FROM field_table");
			sqliteDB.execSQL("DELETE FROM tbl_sub_status");
			sqliteDB.execSQL("DELETE FROM tbl_response_category");
			sqliteDB.execSQL("DELETE FROM tbl_callreject_status");
			sqliteDB.execSQL("DELETE FROM tbl_closure_substatus");
			sqliteDB.execSQL("DELETE FROM tbl_material_master");
		} catch (SQLiteException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void deleteAllAnswers() {
		// The answers table is named quetionnaire_answers, matching insertIntoAllAnswers; the
		// spelling must stay the same in both places.
		sqliteDB.execSQL("DELETE FROM quetionnaire_answers");
	}

	public void insertQuestionnaireFileAttachments(String docket_Number,
			String question_code, String capturedImageFilePath,
			String imageName, String comments, String isCameraImage,
			String atmID) {
		// Like insertFileAttachments, but adds QUESTION_CODE so an image is tied to one question
		// of a docket.
		sqliteDB.execSQL("INSERT OR REPLACE INTO "
				+ "fileattachment_for_questionnaire"
				+ "(TICKET_NO,QUESTION_CODE,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,ATM_ID) "
				+ "VALUES(?,?,?,?,?,?,?)", new Object[] { docket_Number,
				question_code, capturedImageFilePath, imageName, comments,
				isCameraImage, atmID });

	}


	public void insertIntoCancelPMOrFollowUp(String docket_number,
			String _comments, String activity_date, String _latitude,
			String _longitude, String tracedUsing, String _flag,
			String _SubStatus, String unique_id) {

		// _flag decides which kind of row this is, cancel or follow-up; this method stores it as
		// given without checking it.
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_cancel_or_followup"
				+ "(DOCKET_NUMBER,COMMENTS, ACTIVITY_DATE, LATITUDE, LONGITUDE,"
				+ "TRACED_USING, FLAG,SUB_STATUS,UNIQUE_ID) VALUES"
				+ "(?,?,?,?,?,?,?,?,?)", new Object[] { docket_number,
				_comments, activity_date, _latitude, _longitude, tracedUsing,
				_flag, _SubStatus, unique_id });

	}

	public void insertSubStatus(String keyString, String subValString) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_sub_status(KEYS,SUBVALS)"
				+ "VALUES(?,?)", new Object[] { keyString, subValString });

	}

	public void insertResponseCategory(String ResponseCategory,
			String ProductCategory) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO "
				+ "tbl_response_category(RESPONSE_CATEGORY,PRODUCT_CATEGORY)"
				+ "VALUES(?,?)", new Object[] { ResponseCategory,
				ProductCategory });

	}
	
	public void insertMaterialMaster(String Material_Type,
			String ProductCategory) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO "
				+ "tbl_material_master(MATERIAL_TYPE,PRODUCT_CATEGORY)"
				+ "VALUES(?,?)", new Object[] { Material_Type,
				ProductCategory });

	}

	public void insertClosureSubStatus(String keyString, String subValString) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_closure_substatus(KEYS,SUBVALS)"
				+ "VALUES(?,?)", new Object[] { keyString, subValString });

	}

	/**
	 * Stores a job row for a later sync. tbl_name names the table it belongs to, and COL1 to COL25
	 * carry its values in order; 29 placeholders match the 29 columns.
	 */
	public void insertSaveJobs(String username, String guid, String tbl_name,
			int sync_count, String col1, String col2, String col3,
			String col4, String col5, String col6, String col7, String col8,
			String col9, String col10, String col11, String col12,
			String col13, String col14, String col15, String col16,
			String col17, String col18, String col19, String col20,
			String col21, String col22, String col23, String col24,
			String col25) {
		// sync_count is stored as text, as a quoted literal would be
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_save_jobs(USERNAME,GUID,"
				+ "TBL_NAME,SYNC_COUNT,COL1,COL2,COL3,COL4,COL5,COL6,COL7,COL8,COL9,"
				+ "COL10,COL11,COL12,COL13,COL14,COL15,COL16,COL17,COL18,COL19,COL20,"
				+ "COL21,COL22,COL23,COL24,COL25) VALUES("
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { username, guid, tbl_name,
						String.valueOf(sync_count), col1, col2, col3, col4,
						col5, col6, col7, col8, col9, col10, col11, col12,
						col13, col14, col15, col16, col17, col18, col19,
						col20, col21, col22, col23, col24, col25 });
	}

	public void insertCallRejectStatus(String keyString, String subValString) {
		sqliteDB.execSQL("INSERT OR REPLACE INTO tbl_callreject_status(KEYS,SUBVALS)"
				+ "VALUES(?,?)", new Object[] { keyString, subValString });

	}

	/**
	 * Works on the handle dbHelper hands out, which is the sqliteDB field's own once open() has run.
	 * It closes that handle before returning only when the field does not hold it.
	 */
	public void deleteSaveJobs() {
		try {
			SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
			// The rows are counted first, so the delete and its message run only when a matching
			// row exists.
			Cursor cursor = sqliteDB
					.rawQuery(
							"Select * from tbl_save_jobs Where SYNC_COUNT >2",
							null);
			if (cursor.getCount() > 0) {
				// Uses the same condition as the count query, so only the counted rows are
				// removed.
				sqliteDB.execSQL("DELETE FROM tbl_save_jobs Where SYNC_COUNT >2");
				System.out.println("Sync Count >2 deleted");
			}
			cursor.close();
			// Compares object identity. When the helper returned the very handle open() stored,
			// closing it here would break later inserts through the field.
			if (sqliteDB != this.sqliteDB) {
				sqliteDB.close();
			}

		} catch (SQLiteException e) {

			// Failures are printed and swallowed. The cursor stays open if the query succeeded but
			// a later step threw.
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
