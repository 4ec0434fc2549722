/*
 * Pairs an open database with the helper that opened it, so both can be released together.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public class DbHandle {
	public SQLiteDatabase database;
	public DbOpenHelper helper;
}
