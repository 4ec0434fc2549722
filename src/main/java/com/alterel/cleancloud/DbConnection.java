/*
 * Pairs an open SQLite database with the helper that counts references to it.
 */
package com.alterel.cleancloud;

import android.database.sqlite.SQLiteDatabase;

class DbConnection
{
	public SQLiteDatabase database;
	public CleanCloudStatisticsDbHelper helper;
}
