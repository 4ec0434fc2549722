/*
 * Keeps residual query keys in the residual_rep table of the cc_statistics.db database.
 * ensureDatabase opens one shared DbConnection lazily under the object lock. Each public operation
 * takes a reference through getConnection and hands it back with releaseReference. isNotCached
 * looks up a single key, and saveResidualKeys writes a batch in one transaction. closeConnection
 * drops the shared connection, so the next call reopens it.
 */
package com.alterel.cleancloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.Collection;
import java.util.Iterator;

class ResidualStore
{
	/**
	 * Shared connection. It is null until ensureDatabase succeeds, and again after
	 * closeConnection.
	 */
	DbConnection connection;

	public ResidualStore ()
	{
		connection= null;
	}

	/**
	 * Returns true when no row has querymd5 equal to key. Returns false on a query error or when
	 * no connection could be opened. Example: an unseen key gives an empty cursor, moveToFirst
	 * fails, and the result is true.
	 */
	public boolean isNotCached(String key)
	{
		boolean result= false;
		{
			DbConnection conn= getConnection();
			if (conn != null) {
				SQLiteDatabase database= conn.database;
				Cursor cursor= null;
				try {
					String[] selectionArgs = new String[]{key};
					cursor= database.query("residual_rep", columns, "querymd5=?", selectionArgs, null, null, null);
					result = cursor == null || !cursor.moveToFirst();
				}
				catch (Exception e){
					e.printStackTrace();
					result= false;
				}
				finally {
					if(cursor!=null) {
						cursor.close();
					}
				}
				// Every use ends with releaseReference, matching the addReference in getConnection.
				conn.helper.releaseReference();
			}
		}
		return result;
	}

	/**
	 * Writes every name with the given type; "replace into" overwrites a stored name rather than
	 * adding a second row. Returns true only after the whole batch commits. An empty collection
	 * commits nothing and still returns true.
	 */
	public boolean saveResidualKeys(Collection names, int type)
	{
		boolean result= false;
		{
			DbConnection conn= getConnection();
			if (conn != null) {
				SQLiteDatabase database= conn.database;
				SQLiteStatement statement;
				try {
					statement= database.compileStatement("replace into residual_rep(querymd5, type) values(?, ?)");
				}
				catch (Exception e){
					e.printStackTrace();
					result= false;
					conn.helper.releaseReference();
					// The reference is released here because this early return skips the finally
					// block below.
					return result;
				}
				try {
					database.beginTransaction();
					Iterator iterator= names.iterator();

					while(iterator.hasNext()) {
						String name = (String)iterator.next();
						statement.bindString(1, name);
						statement.bindLong(2, type);
						statement.execute();
					}

					// Marks the batch for commit; if any execute throws first, endTransaction
					// rolls back every row of this batch.
					database.setTransactionSuccessful();
					result= true;
				}
				catch (Exception e){
					e.printStackTrace();
					result= false;
				}
				catch (Error e){
					e.printStackTrace();
					result= false;
				}
				finally {
					// endTransaction has its own try, so a failure there still lets the statement
					// close and the reference be released.
					try {
						database.endTransaction();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					catch (Error e){
						e.printStackTrace();
					}
					statement.close();
					conn.helper.releaseReference();
				}
			}
		}
		return result;
	}

	public void closeConnection()
	{
		synchronized(this) {
			if(this.connection != null) {
				this.connection.helper.release();
				this.connection = null;
			}
		}
	}

	/**
	 * Returns the shared connection with one reference added, or null when the database could not
	 * be opened; the caller must release that reference.
	 */
	private DbConnection getConnection()
	{
		synchronized(this) {
			this.ensureDatabase();
			if(this.connection != null) {
				this.connection.helper.addReference();
				return this.connection;
			}
		}

		return null;
	}

	/**
	 * Opens the database only while connection is null. If getWritableDatabase throws, connection
	 * stays null and the next call tries again.
	 */
	private void ensureDatabase()
	{
		synchronized(this) {
			if(this.connection == null) {
				CleanCloudStatisticsDbHelper helper = null;
				SQLiteDatabase database = null;
				CleanCloudStatisticsDbHelper.initialize(CleanCloud.getContext());
				helper = CleanCloudStatisticsDbHelper.getInstance("cc_statistics.db");

				try {
					database = helper.getWritableDatabase();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}

				if(database != null) {
					this.connection = new DbConnection();
					this.connection.helper = helper;
					this.connection.database = database;
				}
			}

		}
	}

	/**
	 * Column read by isNotCached, where only whether a row exists matters.
	 */
	private static final String[] columns = new String[]{"type"};
}
