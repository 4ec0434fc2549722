/*
 * SQLite helper for a statistics database with one table, residual_rep, keyed by a 32-character
 * query hash. onCreate creates the table and then calls the base class's initIfNeeded, while
 * initDatabase adds a unique index on that hash. Instances live in a shared
 * SQLiteOpenHelperHolder: initialize hands it the application context, and getInstance fetches a
 * helper by database name and casts it to this class.
 */
package com.alterel.cleancloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.core.base.CleanCloudDbOpenHelper;
import com.alterel.cleancloud.core.base.SQLiteOpenHelperHolder;

public class CleanCloudStatisticsDbHelper extends CleanCloudDbOpenHelper {

    public CleanCloudStatisticsDbHelper(Context context, String dbName) {
        super(context, dbName, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row stores a 32-character hash and an integer type that defaults to 0.
        String sql = "CREATE TABLE if not exists residual_rep "
                + "(_id  INTEGER PRIMARY KEY AUTOINCREMENT, querymd5 CHAR(32), "
                + "type INTEGER DEFAULT 0 );";
        db.execSQL(sql);

        initIfNeeded(db);
    }

    @Override
    protected void initDatabase(SQLiteDatabase db) {
        // With the unique index, a second row with the same querymd5 is rejected by SQLite.
        String sql = "CREATE UNIQUE INDEX if not exists queryindex on residual_rep(querymd5);";
        db.execSQL(sql);
    }

    public static boolean initialize(Context context) {
        Context app = context.getApplicationContext();
        return registry.initialize(app);
    }

    public static CleanCloudStatisticsDbHelper getInstance(String dbName) {
        return (CleanCloudStatisticsDbHelper) registry.getSQLiteOpenHelper(dbName);
    }
    static final int DB_VERSION = 1;
    static SQLiteOpenHelperHolder registry = new SQLiteOpenHelperHolder(CleanCloudStatisticsDbHelper.class);
}
