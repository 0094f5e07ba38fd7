/*
 * SQLite access for a subclass that sets databaseName and databaseVersion. Every insert, update,
 * delete, query and execute first calls open(helper()), which builds the SQLiteOpenHelper on first
 * use and asks it for the writable database, then runs its statement. Failures are caught and
 * passed to onError, which subclasses can override, so callers never see an exception and query
 * returns a null cursor instead.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SDK's SQLite helper. It creates the message, message group, log and login-check tables.
 * Each call opens the database on demand and hands any exception to onError.
 */
public class DatabaseHelper {
    public final Context context;
    // Set by the subclass after this constructor has run, so the open helper is made on first use.
    public String databaseName;
    public int databaseVersion;
    /**
     * Built once, on first use, from the name and version set at that moment; changing them later
     * has no effect.
     */
    public SQLiteOpenHelper openHelper;
    /**
     * Set again on every call from the helper's writable database; SQLiteOpenHelper returns its
     * cached connection while it is open.
     */
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    private SQLiteOpenHelper helper() {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // IF NOT EXISTS lets onUpgrade reuse this method without failing on tables
                    // that already exist.
                    db.execSQL("CREATE TABLE IF NOT EXISTS TBL_MSG (USER_MSG_ID TEXT, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID TEXT, PUSH_TITLE TEXT, PUSH_MSG TEXT, MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, DEL_YN TEXT, READ_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TBL_MSG_GRP (USER_MSG_ID TEXT, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID TEXT, MSG_TYPE TEXT, REG_DATE TEXT, NEW_MSG_CNT INTEGER)");
                    // Only the log table has a key; _ID grows with each insert.
                    db.execSQL("CREATE TABLE IF NOT EXISTS TBL_LOGS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TBL_LOGIN_CHECK (CUST_ID TEXT, DATE TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // An upgrade only adds missing tables; existing tables and their columns are
                    // left as they are.
                    onCreate(db);
                }
            };
        }
        return openHelper;
    }

    public final void open(SQLiteOpenHelper helper) {
        database = helper.getWritableDatabase();
    }

    /**
     * Called with every exception raised by the calls below.
     */
    public void onError(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Lets outside code send an error through the same onError hook.
     */
    public final void handleError(Exception exception) {
        onError(exception);
    }

    public final void insert(String table, ContentValues values) {
        try {
            open(helper());
            database.insert(table, null, values);
        } catch (Exception e) {
            onError(e);
        }
    }

    public final void update(String table, ContentValues values, String where, String[] whereArgs) {
        try {
            open(helper());
            // The where clause uses ? placeholders filled from whereArgs; a null where updates
            // every row.
            database.update(table, values, where, whereArgs);
        } catch (Exception e) {
            onError(e);
        }
    }

    public final void delete(String table, String where, String[] whereArgs) {
        try {
            open(helper());
            database.delete(table, where, whereArgs);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Null when the query fails. The caller closes the cursor.
     */
    public final Cursor query(String sql) {
        try {
            open(helper());
            // No bind arguments are passed, so sql must be complete as given.
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            onError(e);
            return null;
        }
    }

    public final Cursor rawQuery(String sql) {
        return query(sql);
    }

    /**
     * Runs one statement with the values bound to its placeholders in order.
     */
    public final void execute(String sql, ArrayList<String> bindArgs) {
        try {
            open(helper());
            // A null bindArgs throws here and is also sent to onError.
            database.execSQL(sql, bindArgs.toArray());
        } catch (Exception e) {
            onError(e);
        }
    }
}
