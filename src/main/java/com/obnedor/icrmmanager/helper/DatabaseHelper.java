/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper. The string constants name the
 * tables. onCreate builds all twenty tables in one pass, and onUpgrade drops those same twenty and
 * calls onCreate again. SQLiteOpenHelper picks which one runs when the database is first opened,
 * by comparing the stored version with DATABASE_VERSION, and runs it inside a transaction. Some
 * table names appear as literals in the SQL and also as constants, so a rename has to be made in
 * both places.
 */
package com.obnedor.icrmmanager.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The database file name on the device; changing it makes the helper open a different, empty
	 * file rather than the existing data.
	 */
	public static final String DATABASE_NAME = "Siemens";
	public static final String TBL_PENDING_JOBS = "pending_site_call_list";
	public static final String TBL_SAVE_JOBS = "tbl_save_jobs";
	public static final String TBL_CLOSURE_SUBSTATUS = "tbl_closure_substatus";
	public static final String TBL_PENDING_PM = "pending_calls";
	public static final String DATABASE_TABLE_SYNC = "sync_table";
	public static final String DATABASE_TABLE_FIELD = "field_table";
	public static final String TABLE_IS_FILE_ATTACHED = "attached_files";

	/**
	 * Nothing is opened here. The file DATABASE_NAME is opened at DATABASE_VERSION on the first
	 * getReadableDatabase or getWritableDatabase call, whatever name and version are passed in.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);

	}

	/**
	 * Raising this makes the next open of an older database run onUpgrade, which drops every
	 * listed table with all its rows. A database with no stored version goes to onCreate instead.
	 */
	public static final int DATABASE_VERSION = 2;

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All CREATE statements share one try, so the first one that fails skips every later one.
		// The exception is printed and thrown on, so the database is not marked as created.
		try {
			// This and the other KEYS/SUBVALS tables have no primary key, so inserting the same
			// KEYS twice keeps both rows.
			db.execSQL("CREATE TABLE sync_table(KEYS TEXT, SUBVALS TEXT, DEFS TEXT)");
			db.execSQL("CREATE TABLE "+TBL_SUB_STATUS+"(KEYS TEXT, SUBVALS TEXT)");
			db.execSQL("CREATE TABLE "+TBL_RESPONSE_CATEGORY+"(RESPONSE_CATEGORY TEXT, "+"PRODUCT_CATEGORY TEXT)");
			/*
			 * Getting Field Master values
			 */
			db.execSQL("CREATE TABLE field_table(FIELDID TEXT PRIMARY KEY, FIELDVALUES TEXT, FIELDDEF TEXT)");

			// TICKET_NUMBER is the primary key, so a second insert of the same ticket fails unless
			// the caller asks for replace or ignore on conflict.
			db
					.execSQL("CREATE TABLE pending_calls(PAGE_NUMBER TEXT, GUID TEXT, "
							+ "TICKET_NUMBER TEXT PRIMARY KEY, ATM_ID TEXT, BANK_NAME TEXT, "
							+ "CALL_DATE TEXT, LATITUDE REAL,LONGITUDE REAL, TOTAL_CALLS TEXT, "
							+ "TOTAL_PAGES TEXT,CALL_TYPE TEXT,PRODUCT TEXT,CONTACT_PERSON TEXT,"
							+ "CONTACT_NUMBER TEXT,LAST_PM_DATE TEXT,PRODUCT_CATEGORY TEXT,STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT)");
			db.execSQL("CREATE TABLE quetionnaire_answers(SRNO TEXT PRIMARY KEY, QUESTION_CODE TEXT," +
					"QUESTION TEXT, ANSWERS TEXT,MANDATORY_ANSWER TEXT,COMMENTS TEXT)");
			
			// AUTOINCREMENT makes ROWNO grow past every value ever used, so a deleted row's number
			// is never handed out again; the same holds for the later ROWNO and integer SRNO keys.
			db.execSQL("CREATE TABLE questionnaire_completed(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,"
				  	+ "ATMID TEXT,CALL_TYPE TEXT,SRNO TEXT, NETWORK_STATUS TEXT,VISITED_DATE TEXT,"
				  	+ "ANSWERS TEXT,LATITUDE TEXT,LONGITUDE TEXT,TRACED_USING TEXT,UNIQUE_ID TEXT)"); 
			
			
			
			db.execSQL("CREATE TABLE pending_site_call_list(PAGE_NUMBER TEXT, GUID TEXT, TICKET_NUMBER TEXT PRIMARY KEY, CONTACT_PERSON TEXT, CUSTMER_NAME TEXT, "
						+"CALL_DATE TEXT, LATITUDE REAL,LONGITUDE REAL,C_ACTIVITY TEXT,LOCK_ACTIVITY TEXT,CALL_ACCEPTED TEXT, "
						+"TOTAL_CALLS TEXT, TOTAL_PAGES TEXT,"
						+"PRODUCT TEXT,CONTACT_NUMBER TEXT,SUB_STATUS TEXT,PRODUCT_CATEGORY TEXT,STAGE TEXT,ENG_CODE TEXT,ENGINEER TEXT)"); 
			
			
			  db.execSQL("CREATE TABLE site_call_closure_table(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,SRNO TEXT,COMMENTS TEXT,ACTIVITY_DATE_TIME TEXT, LATITUDE TEXT, LONGITUDE TEXT,"
						+"TRACED_USING TEXT,START_DATE TEXT,END_DATE TEXT,RESPONSE_CATEGORY TEXT,LAST_UPDATE_DATE TEXT,ACTIVITY_DATE TEXT,TIME_TAKEN TEXT,TYPE TEXT,UNIQUE_ID TEXT)"); 
			  
					
			db.execSQL("CREATE TABLE file_attachments(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT,"
		  						+"IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,IS_CAMERA_IMAGE TEXT, ATM_ID TEXT)");
			
			// One row per ticket, with the signature image stored inline as a BLOB next to its
			// location and file name columns.
			db.execSQL("CREATE TABLE sign_attachments(TICKET_NUMBER TEXT PRIMARY KEY, SIGN_LOCATION TEXT, FILE_NAME TEXT,SIGN_FILE BLOB,PERSON_NAME TEXT)");
			
			
			/*
			 * Questionnaire file attachment
			 */
						
			db.execSQL("CREATE TABLE fileattachment_for_questionnaire(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT, QUESTION_CODE TEXT," +
							" IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,IS_CAMERA_IMAGE TEXT, ATM_ID TEXT)");
			
			db.execSQL("CREATE TABLE "+TABLE_IS_FILE_ATTACHED+"(TICKET_NUMBER TEXT PRIMARY KEY, IS_ATTACHED TEXT)");
			
			// With no primary key, the same question can be stored more than once.
			db.execSQL("CREATE TABLE QuestionnareList(SRNO TEXT,QUESTION_CODE TEXT,"+
					"QUESTION TEXT,ANSWERS_TYPE TEXT,MANADATORY_VALUES TEXT,DEFAULT_VALUE TEXT,QUESTION_TYPE TEXT)");
			
			
			/*
			 * Db to save details of incomplete cancel or follow up jobs
			 */
			
			db.execSQL("CREATE TABLE tbl_cancel_or_followup(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"DOCKET_NUMBER TEXT,COMMENTS TEXT,ACTIVITY_DATE TEXT, LATITUDE TEXT, LONGITUDE TEXT,"+
					"TRACED_USING TEXT, FLAG TEXT,SUB_STATUS TEXT,UNIQUE_ID TEXT)");
			/*
			 * Db to save details of updated orders jobs
			 */
			
			db.execSQL("CREATE TABLE tbl_update_order(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"UNIQUE_ID TEXT, DOCKET_NUMBER TEXT)");
			
			
			/*
			 * generic db to save jobs irrespective of job types
			 */
			
			db.execSQL("CREATE TABLE tbl_save_jobs(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"USERNAME TEXT, GUID TEXT,TBL_NAME TEXT,SYNC_COUNT INTEGER,COL1 TEXT,COL2 TEXT,COL3 TEXT," +
					"COL4 TEXT,COL5 TEXT,COL6 TEXT,COL7 TEXT,COL8 TEXT,COL9 TEXT,COL10 TEXT," +
					"COL11 TEXT,COL12 TEXT,COL13 TEXT,COL14 TEXT,COL15 TEXT,COL16 TEXT,COL17 TEXT," +
					"COL18 TEXT,COL19 TEXT,COL20 TEXT,COL21 TEXT,COL22 TEXT,COL23 TEXT,COL24 TEXT," +
					"COL25 TEXT)");
			
			
			db.execSQL("CREATE TABLE "+TBL_REJECT_STATUS+"(KEYS TEXT, SUBVALS TEXT)");
			
			//for material master
			db.execSQL("CREATE TABLE "+TBL_MATERIAL_MASTER+"(MATERIAL_TYPE TEXT, "+"PRODUCT_CATEGORY TEXT)");
			//CREATING TABLE TO STORE CLOSURE SUB STATUSES
			db.execSQL("CREATE TABLE "+TBL_CLOSURE_SUBSTATUS+"(KEYS TEXT, SUBVALS TEXT)");
			
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing is migrated: every table loses all rows, then onCreate builds the schema
		// again. A failure is thrown on, so the old version stays and the upgrade runs again.
		try {
			// Each name here must match the name onCreate uses. A table left out would survive the
			// upgrade, and its CREATE TABLE in onCreate would then fail because the table already
			// exists.
			db.execSQL("DROP TABLE IF EXISTS sync_table");
			db.execSQL("DROP TABLE IF EXISTS tbl_sub_status");
			db.execSQL("DROP TABLE IF EXISTS tbl_response_category");
			db.execSQL("DROP TABLE IF EXISTS field_table");
			db.execSQL("DROP TABLE IF EXISTS pending_calls");
			db.execSQL("DROP TABLE IF EXISTS quetionnaire_answers");
			db.execSQL("DROP TABLE IF EXISTS questionnaire_completed");
			db.execSQL("DROP TABLE IF EXISTS pending_site_call_list");
			db.execSQL("DROP TABLE IF EXISTS site_call_closure_table");
			db.execSQL("DROP TABLE IF EXISTS file_attachments");
			db.execSQL("DROP TABLE IF EXISTS fileattachment_for_questionnaire");
			db.execSQL("DROP TABLE IF EXISTS attached_files");
			db.execSQL("DROP TABLE IF EXISTS QuestionnareList");
			db.execSQL("DROP TABLE IF EXISTS tbl_update_order");
			db.execSQL("DROP TABLE IF EXISTS sign_attachments");
			db.execSQL("DROP TABLE IF EXISTS tbl_callreject_status");
			db.execSQL("DROP TABLE IF EXISTS tbl_material_master");
			db.execSQL("DROP TABLE IF EXISTS tbl_closure_substatus");
			db.execSQL("DROP TABLE IF EXISTS tbl_cancel_or_followup");
			db.execSQL("DROP TABLE IF EXISTS tbl_save_jobs");
			// Runs inside the same upgrade transaction, so a failing CREATE also rolls back the
			// drops above.
			onCreate(db);
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * These are declared after onCreate, but as compile-time constants they are inlined wherever
	 * they are used, so the order of declaration does not matter.
	 */
	public static final String TBL_RESPONSE_CATEGORY = "tbl_response_category";
	public static final String TBL_REJECT_STATUS = "tbl_callreject_status";
	public static final String TBL_SUB_STATUS = "tbl_sub_status";
	public static final String TABLE_ANSWERS_OF_QUESTIONNAIRE="quetionnaire_answers";
	public static final String TABLE_QUESTIONNAIRE_CLOSE="questionnaire_completed";
	public static final String TABLE_FILE_ATTACH="file_attachments";
	public static final String TABLE_QUESTIONNAIRE_FILE_ATTACH="fileattachment_for_questionnaire";
	public static final String TABLE_SIGN_ATTACH="sign_attachments";
	public static final String TABLE_QUESTIONNARE_LIST="QuestionnareList";
	public static final String CANCEL_OR_FOLLOWUP = "tbl_cancel_or_followup";
	public static final String TBL_UPDATE_ORDER = "tbl_update_order";
	public static final String TBL_JOB_CLOSE = "site_call_closure_table";
	public static final String TBL_MATERIAL_MASTER = "tbl_material_master";
}
