/*
 * Opens one database connection lazily from getPrimaryDir and getPrimaryFile, keeps it in a shared
 * volatile field, and hands it out through getDatabase, getHolder and acquireHolder. Each getter
 * goes through isOpen, which opens under the lock when no connection exists. A failed attempt
 * records lastOpenTime and blocks further attempts for RETRY_INTERVAL_MS. close releases the
 * handle and clears that timestamp.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.File;

/**
 * 持有一个已打开的 {@link SQLiteDatabase} 连接并复用它。
 * 打开失败后，在 {@link #RETRY_INTERVAL_MS} 内不会重试。
 */
public abstract class DatabaseConnector implements DbProvider {
	public static final long RETRY_INTERVAL_MS = 120000; // 2 分钟
	private boolean readOnly = false;	// 是否是只读
    private long lastOpenTime = 0;	// 最后一次尝试打开的时间
	/**
	 * Volatile so the unlocked null check in isOpen sees a handle published by tryOpen on another
	 * thread.
	 */
	private volatile DbHandle connection = null;	// 当前打开的数据库连接
	
	/**
	 * 构造 connector
	 * @param readOnly	是否以只读方式打开 database
	 */
	public DatabaseConnector(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	@Override
	public boolean isOpen() {
		boolean opened = true;
		if (connection == null) {
			synchronized (this) {
				// Checked again under the lock so only one thread runs openIfNeeded.
				if (connection == null)
					opened = openIfNeeded();
			}
		}
		return opened;
	}
	
	@Override
	public void close() {
		synchronized (this) {
			if (connection != null) {
				DbHandle tmp = connection;
				connection = null;
				if (tmp.database != null)
					tmp.database.releaseReference();
				if (tmp.helper != null)
					tmp.helper.release();
			}
			// Zero makes the next access try to open at once instead of waiting out the interval.
			lastOpenTime = 0;
		}
	}
	
	@Override
	public SQLiteDatabase getDatabase() {
		DbHandle handle = getHolder();
		return (handle != null) ? handle.database : null;
	}

	@Override
	public DbHandle getHolder() {
		// Called only to trigger opening; the connection returned may still be null.
		isOpen();
		return connection;
	}

	@Override
	public DbHandle acquireHolder() {
		// Holding the lock keeps close from clearing the handle between fetching it and adding the
		// helper reference.
		synchronized (this) {
			DbHandle handle = getHolder();
			if (handle != null)
			{
				if (handle.helper != null)
					handle.helper.addReference();
			}
			return handle;
		}
	}
	
	@Override
	public String getBackupDir() {
		return null;
	}

	@Override
	public String getBackupFile() {
		return null;
	}

	/**
	 * Database 还没有打开时调用 {@link #tryOpen(long)}。
	 * 上次尝试距今超过 {@link #RETRY_INTERVAL_MS} 或系统时间被回拨时才会重试。
	 * @return	数据库是否已打开
	 */
	private boolean openIfNeeded() {
		boolean opened = true;
		if (connection == null) {
	        long curTime = System.currentTimeMillis();
	        if (0 == lastOpenTime) {
				tryOpen(curTime);
			} else if (curTime >= lastOpenTime) {
				long timeDiff = curTime - lastOpenTime;
				if (timeDiff > RETRY_INTERVAL_MS)
					tryOpen(curTime);
			} else {
				// 系统时间被回拨
				tryOpen(curTime);
			}
			opened = (connection != null);
		}
		return opened;
	}
	
	/***
	 * 尝试打开 database
	 * @param path	传给 helper 的路径
	 * @param readOnly	如果是只读
	 * @return	返回包含 helper 和数据库的连接，不会返回 null
	 */
	DbHandle openConnection(String path, boolean readOnly) {
		DbHandle wrapper = new DbHandle();
		if (!TextUtils.isEmpty(path)) {
			wrapper.helper = this.createHelper(path);
			if (wrapper.helper != null) {
				try {
					if (!readOnly)
						wrapper.database = wrapper.helper.openWritable();
					else
						wrapper.database = wrapper.helper.openReadOnly();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
		}
		return wrapper;
	}
	
	/**
	 * 尝试打开 database
	 * @param now	当前时间
	 */
	private void tryOpen(long now) {
		DbHandle connection = this.openIfFileExists(getPrimaryDir(), getPrimaryFile());
		// A handle whose database did not open is dropped, leaving connection null.
		if (connection != null && connection.database != null) {
			// This reference is given back by releaseReference in close.
			connection.database.acquireReference();
			this.connection = connection;
		}
		lastOpenTime = now;
	}
	
	/**
	 * 如果 database 文件存在则打开
	 * @param dbDir	传给 helper 的路径
	 * @param dbFile	需要存在的数据库文件
	 * @return	打开的连接，文件不存在时返回 null
	 */
	private DbHandle openIfFileExists(String dbDir, String dbFile) {
		DbHandle handle = null;
		boolean canOpen = (TextUtils.isEmpty(dbDir) || TextUtils.isEmpty(dbFile)) ? false : true;
		if (canOpen) {
			// Existence is checked on dbFile, while dbDir is what the helper receives.
			canOpen = new File(dbFile).exists();
		}
		if (canOpen)
			 handle = openConnection(dbDir, readOnly);
		return handle;
	}
}
