/*
 * Manages the app's local SQLite database, which holds a key/value configuration table, a table of
 * saved check results and a table of contract agreements. Android's helper calls onCreate to build
 * all three tables on a fresh install and onUpgrade to add the tables older schema versions lack.
 * Each public read or write opens the database, does its work and closes it again, so no
 * connection is kept between calls. Dates are written as text in one fixed pattern with the locale
 * given to the constructor, and parsed back with the same pattern.
 */
package kr.torvavik.phantom.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class RaptorDBHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "RaptorDBHelper";

    private static final String DATABASE_NAME = "raptor.db";
    /**
     * Raising this makes Android call onUpgrade with the old number. Each new table needs its own
     * step there as well as in onCreate.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TABLE_CONFIG = "configurations";
    private static final String CONFIG_KEY = "key";
    private static final String CONFIG_VALUE = "value";

    private static final String COLUMN_ID = "id";
    /**
     * Every table gets this surrogate row id, and check results are listed newest first by it.
     */
    private static final String COLUMN_ID_SCHEME = "id INTEGER PRIMARY KEY AUTOINCREMENT";

    // Contract Agreements Table
    private static final String TABLE_CONTRACT_AGREEMENTS = "contract_agreements";
    private static final String CONTRACT_ID = "contract_id";
    private static final String AGREED_DATETIME = "datetime";

    // Check Results Table
    private static final String TABLE_CHECK_RESULT = "check_results";
    private static final String CHECK_RESULT_ID = "result_id";
    private static final String CHECK_RESULT_SSID = "ssid";
    private static final String CHECK_RESULT_BSSID = "bssid";
    private static final String CHECK_RESULT_DATETIME = "datetime";
    private static final String CHECK_RESULT_SAFE_AP = "safe_ap";
    private static final String CHECK_RESULT_SAFE_CHECK = "safe_check";
    private static final String CHECK_RESULT_REPORTED = "result_reported";
    /**
     * Writing and parsing must use the same pattern; rows that fail to parse are skipped by
     * getAllCheckResults.
     */
    private static final String CHECK_RESULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String CHECK_RESULT_ORDER = COLUMN_ID + " DESC";
    private static final String CHECK_RESULT_LIMIT = "";

    private static final String CONTRACT_AGREED_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Used for every SimpleDateFormat here, so formatting and parsing agree on the locale.
     */
    private Locale locale;

    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/

    public RaptorDBHelper(Context context, Locale locale) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.locale = locale;
    }

    /**********************************************************************************************
     * Superclass overridings
     *********************************************************************************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableConfig(db);
        createTableCheckResult(db);
        createTableContractAgreements(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: upgrading from version 2 creates both tables, and from version
        // 3 only the contract table. The config table is never created here, so every older schema
        // is expected to have it already.
        if (oldVersion < 3) {
            createTableCheckResult(db);
        }

        if (oldVersion < 4) {
            createTableContractAgreements(db);
        }
    }

    /**********************************************************************************************
     * Table creators
     *********************************************************************************************/

    private void createTableConfig(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE " + TABLE_CONFIG + "(" +
                COLUMN_ID_SCHEME + ", " +
                CONFIG_KEY + " TEXT, " +
                CONFIG_VALUE + " TEXT)";

        db.execSQL(sql);
    }

    private void createTableCheckResult(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE " + TABLE_CHECK_RESULT + "(" +
                COLUMN_ID_SCHEME + ", " +
                CHECK_RESULT_ID + " INTEGER, " +
                CHECK_RESULT_SSID + " TEXT, " +
                CHECK_RESULT_BSSID + " TEXT, " +
                CHECK_RESULT_DATETIME + " TEXT, " +
                CHECK_RESULT_SAFE_AP + " TEXT, " +
                CHECK_RESULT_SAFE_CHECK + " TEXT, " +
                CHECK_RESULT_REPORTED + " TEXT)";

        db.execSQL(sql);
    }

    private void createTableContractAgreements(SQLiteDatabase db) {
        String sql;

        sql = "CREATE TABLE " + TABLE_CONTRACT_AGREEMENTS + "(" +
                COLUMN_ID_SCHEME + ", " +
                CONTRACT_ID + " INTEGER, " +
                AGREED_DATETIME + " TEXT)";

        db.execSQL(sql);
    }

    /**********************************************************************************************
     * Private database read/writer
     *********************************************************************************************/

    private void insert(String table_name, ContentValues row) {
        // Each write helper opens a writable handle and closes it right after, so one call means
        // one open and one close.
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(table_name, null, row);
        db.close();
    }

    private void update(String table_name, ContentValues row, String where_clause, String[] where_values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(table_name, row, where_clause, where_values);
        db.close();
    }

    /**********************************************************************************************
     * Public database access methods
     *********************************************************************************************/

    public String get(String key) throws Exception {
        String value;
        SQLiteDatabase db = getReadableDatabase();

        // A DISTINCT query on the key; the key column has no unique constraint, and only the first
        // returned row's value is used.
        Cursor cursor = db.query(
                true, TABLE_CONFIG, new String[] {CONFIG_VALUE},
                CONFIG_KEY + " = ?", new String[] {key},
                null, null, null, null
        );

        // A missing key is signalled by an exception rather than null, and the cursor and database
        // are closed before it is thrown.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();

            throw new Exception("The " + key + " has not been configured");
        }

        cursor.moveToNext();
        value = cursor.getString(0);
        cursor.close();
        db.close();

        return value;
    }

    /**
     * The row is updated only when the value differs, so setting the same value twice writes
     * nothing. Any exception from get, including the missing-key case, leads to an insert instead.
     */
    public void set(String key, String value) {
        ContentValues row = new ContentValues();
        row.put(CONFIG_KEY, key);
        row.put(CONFIG_VALUE, value);

        try {
            String current_value = get(key);

            if (!current_value.equals(value)) {
                update(TABLE_CONFIG, row, CONFIG_KEY + " = ?", new String[]{key});
            }
        } catch(Exception e) {
            insert(TABLE_CONFIG, row);
        }
    }

    public void saveCheckResult(CheckResult checkResult) {
        SimpleDateFormat dateformat = new SimpleDateFormat(CHECK_RESULT_DATETIME_FORMAT, locale);

        ContentValues row = new ContentValues();
        row.put(CHECK_RESULT_ID, checkResult.getResultID());
        row.put(CHECK_RESULT_SSID, checkResult.getSSID());
        row.put(CHECK_RESULT_BSSID, checkResult.getBSSID());
        row.put(CHECK_RESULT_DATETIME, dateformat.format(checkResult.getDatetime()));
        // Booleans go into TEXT columns. getAllCheckResults reads them back with getInt and treats
        // only 1 as true.
        row.put(CHECK_RESULT_SAFE_AP, checkResult.isSafeAP());
        row.put(CHECK_RESULT_SAFE_CHECK, checkResult.isSafeCheck());

        insert(TABLE_CHECK_RESULT, row);
    }

    /**
     * Returns an empty vector when the table has no rows.
     */
    public Vector<CheckResult> getAllCheckResults() {
        int result_id;
        String ssid;
        String bssid;
        String datetime;
        boolean safe_ap;
        boolean safe_check;

        SimpleDateFormat dateformat = new SimpleDateFormat(CHECK_RESULT_DATETIME_FORMAT, locale);
        Vector<CheckResult> checkResults = new Vector<CheckResult>();
        SQLiteDatabase db = getReadableDatabase();

        // The query is DISTINCT and leaves out the row id, so rows that match in all six selected
        // columns come back as one result.
        Cursor cursor = db.query(true, TABLE_CHECK_RESULT,
                new String[]{CHECK_RESULT_ID, CHECK_RESULT_SSID, CHECK_RESULT_BSSID, CHECK_RESULT_DATETIME,
                        CHECK_RESULT_SAFE_AP, CHECK_RESULT_SAFE_CHECK},
                null,
                null,
                null,
                null,
                CHECK_RESULT_ORDER,
                CHECK_RESULT_LIMIT
        );

        if (cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the query array does not
                // matter.
                result_id = cursor.getInt(cursor.getColumnIndex(CHECK_RESULT_ID));
                ssid = cursor.getString(cursor.getColumnIndex(CHECK_RESULT_SSID));
                bssid = cursor.getString(cursor.getColumnIndex(CHECK_RESULT_BSSID));
                datetime = cursor.getString(cursor.getColumnIndex(CHECK_RESULT_DATETIME));
                safe_ap = cursor.getInt(cursor.getColumnIndex(CHECK_RESULT_SAFE_AP)) == 1;
                safe_check = cursor.getInt(cursor.getColumnIndex(CHECK_RESULT_SAFE_CHECK)) == 1;

                // A row whose stored datetime does not match the pattern is logged and left out,
                // and the rest of the list is still returned.
                try {
                    CheckResult checkResult = new CheckResult(result_id, ssid, bssid, dateformat.parse(datetime), safe_ap, safe_check);
                    checkResults.add(checkResult);
                } catch (ParseException e) {
                    Log.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }

        cursor.close();
        db.close();

        return checkResults;
    }

    /**
     * Records the current time as the agreement time, so each call adds a new row even for a
     * contract that was already agreed to.
     */
    public void saveContractAgreement(int contract_id) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(CONTRACT_AGREED_DATETIME_FORMAT, locale);
        Date datetime = new Date();

        ContentValues row = new ContentValues();
        row.put(CONTRACT_ID, contract_id);
        row.put(AGREED_DATETIME, dateFormat.format(datetime));

        insert(TABLE_CONTRACT_AGREEMENTS, row);
    }
}
