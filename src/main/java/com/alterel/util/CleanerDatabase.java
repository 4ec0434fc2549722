/*
 * Opens one SQLite data file read-only, finding its path through the data update manager by file
 * id. prepare compiles the SQL once only to check that it is valid, closes that statement, and
 * wraps the database and the SQL text in a QueryCursor. The handle keeps the database open until
 * release is called.
 */
package com.alterel.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;

/**
 * Read-only handle to one installed data DB (the rule tables such as cache1, cache2, cachew,
 * syscache, privacy_new, searchhistory). open(fileId) opens the file the update part installed
 * under that id. The query methods prepare a QueryCursor without running it; they answer null
 * when the SQL does not compile against the DB.
 */
public class CleanerDatabase {
    private final SQLiteDatabase db;

    public CleanerDatabase(String path) {
        // openDatabase throws if the file cannot be opened; open checks the path first, but this
        // constructor does not.
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * @param fileId data file id, e.g. UpdateConstants.CLEARPATH_CACHE_DB
     * @return the handle, or null when the file is not installed
     */
    public static CleanerDatabase open(String fileId) {
        String path = DataUpdateManager.getInstance().getFilePath(fileId);
        // isFile also rejects a path that exists but is a directory.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new CleanerDatabase(path);
    }

    public QueryCursor prepare(String sql) {
        try {
            // Compiling throws SQLException when the SQL does not fit this schema. The compiled
            // statement is closed at once, and the cursor gets the SQL text rather than the
            // statement.
            db.compileStatement(sql).close();
        } catch (SQLException e) {
            return null;
        }
        return new QueryCursor(db, sql);
    }

    /** The same as prepare. */
    public QueryCursor query(String sql) {
        return prepare(sql);
    }

    /** The same as prepare. */
    public QueryCursor compileQuery(String sql) {
        return prepare(sql);
    }

    /** The same as prepare. */
    public QueryCursor prepareQuery(String sql) {
        return prepare(sql);
    }

    public void release() {
        // Every QueryCursor made here shares this database, so release should come only after they
        // are done.
        db.close();
    }
}
