package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reference-counted access to a helper's database: getReadable opens it through the helper
 * (writable) and getWritable opens the file read-only, each taking one reference; clearDelegate
 * adds a reference to an open database, flushDelegate and closeDelegate drop one, and the last
 * one closes it.
 */
public interface DbOpenHelper {
    SQLiteDatabase getReadable();

    SQLiteDatabase getWritable();

    void closeDelegate();

    void clearDelegate();

    void flushDelegate();
}
