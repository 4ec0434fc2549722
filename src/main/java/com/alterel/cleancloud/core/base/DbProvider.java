/*
 * Contract for an object that opens and caches a database, finding it through primary and backup
 * directory and file paths and building a helper for each file.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

public interface DbProvider {
	/**
	 * 简易DB打开方式
	 */
	boolean isOpen();
	void close();

	/**
	 * 扩展DB打开方式
	 */
	SQLiteDatabase getDatabase();
	DbHandle getHolder();
	DbHandle acquireHolder();

	DbOpenHelper createHelper(String dbFile);

	String getPrimaryDir();
	String getPrimaryFile();

	String getBackupDir();
	String getBackupFile();
}
