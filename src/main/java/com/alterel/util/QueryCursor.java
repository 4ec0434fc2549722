/*
 * Wraps SQLiteDatabase.rawQuery with SQLite-style binding and stepping. Bindings are held as
 * strings and sent again on every moveToFirst, which first closes any earlier cursor.
 */
package com.alterel.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A prepared query on a CleanerDatabase: bind values (1-based), then moveToFirst() runs it with
 * the current bindings. moveToFirst/moveToNext answer 1 while a row is available, 0 otherwise.
 * reset() drops the result rows and keeps the bindings; clearBindings() drops the bindings.
 */
public class QueryCursor {
    private final SQLiteDatabase db;
    private final String sql;
    private final List<String> args = new ArrayList<String>();
    private Cursor cursor;

    QueryCursor(SQLiteDatabase db, String sql) {
        this.db = db;
        this.sql = sql;
    }

    public void bindString(int index, String value) {
        // Pads with null up to index, so binding 3 before anything else gives args [null, null,
        // v], and unbound slots stay null.
        while (args.size() < index) {
            args.add(null);
        }
        // index must be 1 or more; an index of 0 reaches set(-1) and throws.
        args.set(index - 1, value);
    }

    public int moveToFirst() {
        reset();
        // The argument array is as long as the highest index bound since the last clear.
        cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
        return cursor.moveToFirst() ? 1 : 0;
    }

    /** The same as moveToFirst. */
    public int query() {
        return moveToFirst();
    }

    public int moveToNext() {
        // Answers 0, rather than throwing, before the first query and after reset.
        return cursor != null && cursor.moveToNext() ? 1 : 0;
    }

    public String getString(int column) {
        // getString and getInt need a current row, which a prior answer of 1 guarantees; after
        // reset the cursor is null.
        return cursor.getString(column);
    }

    public int getInt(int column) {
        return cursor.getInt(column);
    }

    public void reset() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /** The same as reset. */
    public void closeCursor() {
        reset();
    }

    public void clearBindings() {
        args.clear();
    }

    /**
     * close leaves the object usable, so a new bind followed by moveToFirst runs the query again.
     */
    public void close() {
        reset();
        args.clear();
    }
}
