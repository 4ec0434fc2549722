/*
 * Every successful open or addReference must be matched by one release or releaseReference, since
 * the last drop closes the database for every holder.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reference-counted access to a helper's database: openWritable opens it through the helper and
 * openReadOnly opens the file read-only, each taking one reference; addReference adds a reference
 * to an open database, releaseReference and release drop one, and the last one closes it.
 */
public interface DbOpenHelper {
    SQLiteDatabase openWritable();

    SQLiteDatabase openReadOnly();

    void release();

    void addReference();

    void releaseReference();
}
