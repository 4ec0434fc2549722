package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 以引用计数的方式管理共享的 {@link SQLiteDatabase}，
 * 只有当引用计数归零时才会关闭数据库并调用 {@link SQLiteOpenHelper#close()}。
 */
public class DatabaseReference {
	/**
	 * The context is used only to locate the database file when it is opened read-only.
	 */
	private final Context context;
	private final String databaseName;

	private boolean opened = false;
	private SQLiteDatabase database = null;
	private int refCount = 0;

	/**
	 * 构造该引用
	 * @param context	用于定位数据库文件的上下文
	 * @param databaseName	数据库名称
	 */
	public DatabaseReference(Context context, String databaseName) {
		this.context = context;
		this.databaseName = databaseName;
	}

	/**
	 * 得到构造时传入的 Context
	 * @return	上下文
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 得到数据库名称
	 * @return	数据库名称
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * 获取 helper 的可写 {@link SQLiteDatabase}，成功时引用计数加一。
	 * 已有打开的数据库时直接复用。
	 * @param helper	SQLiteOpenHelper
	 * @return	数据库的打开句柄
	 */
	public SQLiteDatabase acquireWritableDatabase(SQLiteOpenHelper helper) {
		synchronized (this) {
            SQLiteDatabase db;
			// An already open handle is shared no matter how it was opened, so a writable request
			// can get the read-only handle from acquireReadOnlyDatabase.
			if (database != null) {
                db = database;
            } else {
                db = helper.getWritableDatabase();
                if (db != null)
                    database = db;
            }
            // The count rises only when a handle is returned, so a failed open needs no matching
            // release.
            if (db != null) {
                ++refCount;
            }
            return db;
		}
	}

	/**
	 * 以只读方式直接打开数据库文件，成功时引用计数加一。已有打开的数据库时直接复用。
	 * @param helper	操作 database 的 helper
	 * @return	返回 database，如果失败则返回 null
	 */
	public SQLiteDatabase acquireReadOnlyDatabase(SQLiteOpenHelper helper) {
		synchronized (this) {
            SQLiteDatabase db;
			if (database != null) {
                db = database;
            } else {
                db = openDatabase();
                if (db != null) {
                    database = db;
                }
            }
            if (db != null) {
                ++refCount;
            }
            return db;
		}
	}

	/**
	 * 关闭由 {@link #acquireReadOnlyDatabase(SQLiteOpenHelper)} 直接打开的数据库
	 */
	public void closeDatabase() {
		synchronized (this) {
			// opened is set only by openDatabase, so a handle obtained from the helper is not
			// closed here; helper.close() in release covers it.
			if (opened) {
                if (database != null) {
                    database.close();
                    database = null;
                }
                opened = false;
            }
		}
	}

	/**
	 * 引用计数减一，归零时关闭数据库和 helper。
	 * *注意*参数不能为 null
	 * @param helper	使用的 helper
	 */
	public void release(SQLiteOpenHelper helper) {
		synchronized (this) {
			if (database != null) {
				// Only the release that brings the count to zero closes anything: first the
				// directly opened handle, then the helper.
				if (--refCount == 0) {
					closeDatabase();
					helper.close();
					database = null;
				}
			}
		}
	}

	/**
	 * 数据库已打开时引用计数加一
	 * @param helper	使用的 helper
	 */
	public void addReference(SQLiteOpenHelper helper) {
		synchronized (this) {
			// When nothing is open the call is ignored, so there is no count for a later release
			// to balance.
			if (database != null)
				refCount++;
		}
	}

	/**
	 * 释放引用。这和 {@link #release(SQLiteOpenHelper)} 一样
	 * @param helper	使用的 helper
	 */
	public void releaseReference(SQLiteOpenHelper helper) {
		release(helper);
	}

	/**
	 * 以只读方式打开数据库文件
	 * @return	打开的数据库，失败返回 null
	 */
	private SQLiteDatabase openDatabase() {
		String path = context.getDatabasePath(databaseName).getPath();
		SQLiteDatabase database = null;
		try {
			// NO_LOCALIZED_COLLATORS skips setting up locale collators, which a read-only
			// connection could not write.
			database = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Marks that this class, not the helper, owns the handle.
			if (database != null)
				opened = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return database;
	}
}
