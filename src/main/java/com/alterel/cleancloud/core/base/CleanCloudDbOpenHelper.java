/*
 * Extends SQLiteOpenHelper so that an upgrade calls DbSchemaHelper.reset and then rebuilds the
 * schema with onCreate. A subclass hook, initDatabase, runs inside a transaction on the first
 * successful open. getWritableDatabase swallows SQLiteException and returns null instead, so
 * callers must test the result. The DbOpenHelper methods (openWritable, openReadOnly, release and
 * the reference calls) are forwarded to a DatabaseReference built from the same context and name,
 * with this helper passed in.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterel.cleancloud.core.db.DbSchemaHelper;

/**
 * DB打开辅助类
 *
 */
public abstract class CleanCloudDbOpenHelper extends SQLiteOpenHelper implements DbOpenHelper {

	protected DatabaseReference delegate;
	/**
	 * Set only after initDatabase commits in initInTransaction. A failed attempt leaves it false,
	 * so the next getWritableDatabase tries again.
	 */
	private boolean initialized = false;

	public CleanCloudDbOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);

		delegate = new DatabaseReference(context, name);
	}

	@SuppressWarnings("unused")
	protected void initDatabase(SQLiteDatabase db) {
	}

	protected void initIfNeeded(SQLiteDatabase db) {
		if (initialized) {
			return;
		} else {
			initDatabase(db);
		}
	}

	/**
	 * A thrown Exception or Error is printed and swallowed, so the transaction ends without
	 * setTransactionSuccessful and SQLite rolls it back.
	 */
	protected void initInTransaction(SQLiteDatabase db) {
		if (initialized ||  db == null) {
			return;
		}

		try {
			db.beginTransaction();
			initDatabase(db);
			db.setTransactionSuccessful();
			initialized = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}finally{
			try{
				// endTransaction runs in finally so the transaction is closed even when
				// initDatabase throws. Its own failures are also only printed.
				db.endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 强制重建DB
	 */
	protected void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Equal versions do nothing. For example, old 2 and new 3 go to upgrade, while old 3 and
		// new 2 go to downgrade, which is empty here unless a subclass overrides it.
		if (oldVersion > newVersion) {
			downgrade(db, oldVersion, newVersion);
		} else if (oldVersion < newVersion) {
			upgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * The schema is rebuilt from onCreate on every upgrade, whatever the old version was.
	 */
	protected void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DbSchemaHelper.reset(db);
		onCreate(db);
	}

	protected void downgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	};

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		migrate(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding onDowngrade routes downgrades into migrate; SQLiteOpenHelper's default
		// onDowngrade would throw instead.
		migrate(db, oldVersion, newVersion);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			// Runs the one-time initDatabase on the first successful open through this helper.
			initInTransaction(db);
		} catch (SQLiteException ex) {
		}
		return db;
	}

	/*
	 * DatabaseReference
	 */
	@Override
	public SQLiteDatabase openWritable() {
		return delegate.acquireWritableDatabase(this);
	}

	@Override
	public SQLiteDatabase openReadOnly() {
		return delegate.acquireReadOnlyDatabase(this);
	}

	@Override
	public void release() {
		delegate.release(this);
	}

	@Override
	public void addReference() {
		delegate.addReference(this);
	}

	@Override
	public void releaseReference() {
		delegate.releaseReference(this);
	}
}
