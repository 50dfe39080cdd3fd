/*
 * Writes pending job records and preventive-maintenance call records into two local SQLite tables
 * through a DatabaseHelper. The constructor only builds the helper, and open() must run before
 * either insert, because both inserts use the sqliteDB field that open() fills; close() closes
 * that same handle. Both inserts bind every value through placeholders and swallow any exception.
 * A failed write, including one attempted before open(), leaves no trace beyond a printed stack
 * trace.
 */
package com.obnedor.icrmmanager.adapter;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.icrmmanager.helper.DatabaseHelper;

public class PendingDBAapter {

    DatabaseHelper dbHelper;
    SQLiteDatabase sqliteDB;
    Context context;

    public PendingDBAapter(Context cntx) {

        context = cntx;
        // The helper gets a fixed database name, no cursor factory and the helper's own schema
        // version constant.
        dbHelper = new DatabaseHelper(cntx, "Siemens", null, DatabaseHelper.DATABASE_VERSION);

    }

    /**
     * Returns this so construction and opening can be chained in one expression.
     */
    public PendingDBAapter open() throws SQLException {
        sqliteDB = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Null until open() has been called.
     */
    public SQLiteDatabase getDatabaseInstance() {
        return sqliteDB;
    }

    public void close() {
        // Throws if open() has not run first, since sqliteDB is still null then.
        sqliteDB.close();
    }

    public void insertPendingJobs(String page_number,String guid1,String tick,String atm,String subcallType,
                              String calldates,String latitudes,String longitudes,String total_rec,String total_Pages,String strResponse
                                , String strContactNumber ,String SubStatus, String mcActivity,String mLockActivity,String mCallAccept,
                                String ProdCategory, String EngCode, String Engineer) {
        try {

            // INSERT OR REPLACE lets a row that clashes with an existing one on a unique or
            // primary key overwrite it instead of failing; which columns are keyed depends on the
            // table's schema. The 19 values are bound by position, so argument order decides the
            // column: atm goes to CONTACT_PERSON, subcallType to CUSTMER_NAME and strResponse to
            // PRODUCT.
            this.sqliteDB.execSQL("INSERT OR REPLACE INTO pending_site_call_list" +
                    "(PAGE_NUMBER," +
                    "GUID, " +
                    "TICKET_NUMBER," +
                    "CONTACT_PERSON," +
                    "CUSTMER_NAME," +
                    "CALL_DATE," +
                    "LATITUDE," +
                    "LONGITUDE," +
                    "TOTAL_CALLS, " +
                    "TOTAL_PAGES," +
                    "PRODUCT," +
                    "CONTACT_NUMBER," +
                    "SUB_STATUS," +
                    "C_ACTIVITY," +
                    "LOCK_ACTIVITY," +
                    "CALL_ACCEPTED," +
                    "PRODUCT_CATEGORY," +
                    "ENG_CODE," +
                    "ENGINEER" +
                    ")" +
                    " VALUES " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{page_number, guid1, tick, atm, subcallType, calldates, latitudes,
                            longitudes, total_rec, total_Pages, strResponse, strContactNumber, SubStatus,
                            mcActivity, mLockActivity, mCallAccept, ProdCategory, EngCode, Engineer});

        } catch (Exception e) {
            // Any failure, such as a missing table or a null database, ends here, and the method
            // returns normally.
            e.printStackTrace();
        }
    }

    public void insertPMCalls(String page_number,String guid1,String tick,String banks,
                                  String calldates,String latitudes,String longitudes,String total_rec,String total_Pages,
                                  String call_Type, String ProductDescription, String ContactPerson,
                                  String ContactNumber, String LastPMDate, String ProdCategory,
                                  String EngCode,String Engineer) {
        try {

            // Same replace-on-conflict insert into the second table, with 17 columns matched to 17
            // values by position; banks fills BANK_NAME and ProductDescription fills PRODUCT.
            this.sqliteDB.execSQL("INSERT OR REPLACE INTO pending_calls" +
                    "(PAGE_NUMBER," +
                    "GUID, " +
                    "TICKET_NUMBER," +
                    "BANK_NAME," +
                    "CALL_DATE," +
                    "LATITUDE," +
                    "LONGITUDE," +
                    "TOTAL_CALLS, " +
                    "TOTAL_PAGES," +
                    "CALL_TYPE," +
                    "PRODUCT," +
                    "CONTACT_PERSON," +
                    "CONTACT_NUMBER," +
                    "LAST_PM_DATE," +
                    "PRODUCT_CATEGORY," +
                    "ENG_CODE," +
                    "ENGINEER" +
                    ")" +
                    " VALUES " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{page_number, guid1, tick, banks, calldates, latitudes, longitudes,
                            total_rec, total_Pages, call_Type, ProductDescription, ContactPerson,
                            ContactNumber, LastPMDate, ProdCategory, EngCode, Engineer});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
