/*
 * Maps ContentProvider-style query, insert, update, delete and bulkInsert calls onto a SQLite
 * database supplied by the subclass. The subclass's getTableName picks the table from the Uri.
 * Each operation returns null or 0 early when getDatabase returns null or the table name is empty.
 * The setUseReplace flag switches every insert, including those in bulkInsert, between
 * SQLiteDatabase.insert and replace.
 */
package com.alterel.cleancloud.core.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class ContentDbProvider {
	private Context context;
	/**
	 * When true, a row that conflicts on a unique constraint replaces the existing row. When
	 * false, insert returns -1 on such a conflict.
	 */
	private boolean useReplace = false;

	public ContentDbProvider(Context context) {
		this.context = context;
	}

	public void setUseReplace(boolean useReplace) {
		this.useReplace = useReplace;
	}

	public abstract SQLiteDatabase getDatabase();

	public String getType(Uri uri) {
		return null;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}

		String tableName = getTableName(uri);
		if (TextUtils.isEmpty(tableName)) {
			return null;
		}

		// No groupBy or having is applied. The caller owns the returned cursor and must close it.
		cursor = db.query(tableName, projection, selection, selectionArgs, null,
				null, sortOrder);

		return cursor;
	}

	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}

		String tableName = getTableName(uri);
		if (TextUtils.isEmpty(tableName)) {
			return null;
		}

		long id = insertOrReplace(db, tableName, values);
		if (id > -1) {

			result = ContentUris.withAppendedId(uri, id);
		}

		return result;
	}
	
	private long insertOrReplace(SQLiteDatabase db, String tableName,
			ContentValues values) {
		long result = 0;
		if (useReplace) {
			result = db.replace(tableName, null, values);
		} else {
			result = db.insert(tableName, null, values);
		}
		return result;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int numDeleted = 0;
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return numDeleted;
		}

		String tableName = getTableName(uri);
		if (TextUtils.isEmpty(tableName)) {
			return numDeleted;
		}

		numDeleted = db.delete(tableName, selection, selectionArgs);

		return numDeleted;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rowsAffected = 0;
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return rowsAffected;
		}

		String tableName = getTableName(uri);
		if (TextUtils.isEmpty(tableName)) {
			return rowsAffected;
		}
		rowsAffected = db.update(tableName, values, selection, selectionArgs);

		return rowsAffected;
	}

	public int bulkInsert(Uri uri, ContentValues[] values) {
		int size = 0;
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return size;
		}

		final String tableName = getTableName(uri);
		if (TextUtils.isEmpty(tableName)) {
			return size;
		}

		// The count is taken from the array length up front. For three values the method returns 3
		// unless the loop throws, in which case the inner catch sets it to 0.
		size = values.length;
		try {
			// Only a failure before the commit call resets the count.
			try {
				db.beginTransaction();
				for (int i = 0; i < size; i++) {
					// All rows share one transaction, so an exception in the loop rolls back the
					// rows already inserted.
					insertOrReplace(db, tableName, values[i]);
				}
			} catch (Exception ex) {
				size = 0;
				// Rethrowing skips setTransactionSuccessful. The outer catch prints the exception,
				// and the finally block ends the transaction, which rolls it back.
				throw ex;
			} catch (Error e) {
				size = 0;
				throw e;
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			try {
				// Ending the transaction in finally closes it on every path. A failure here is
				// printed, not thrown.
				db.endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

		}
		return size;
	}

	/**
	 * A null or empty result makes every operation return early.
	 */
	abstract public String getTableName(Uri uri);

}
