/*
 * Keeps one open database connection, held in a DbHandle, which is opened on first use and
 * reopened on demand. Opening tries the subclass's primary directory and file, then the optional
 * backup pair. If a file exists but will not open, it is deleted and one more open is tried. After
 * a failed open, no new attempt is made until more than REOPEN_INTERVAL_MS has passed. close
 * releases the database reference and the helper, and resets the timer so the next access opens at
 * once.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.FileUtils;
import android.text.TextUtils;

import java.io.File;

abstract public class DbConnectionCache implements DbProvider {
	public static final long REOPEN_INTERVAL_MS = 120 * 1000;
	
	private volatile DbHandle holder;
	/**
	 * Time of the last open attempt, successful or not. 0 means never tried, which makes the next
	 * isOpen open immediately.
	 */
	private long lastOpenTime = 0;
	
	public DbConnectionCache() {
		this.holder = null;
	}

	@Override
	public boolean isOpen() {
		// Double-checked on the volatile holder so an already open connection costs no lock. Open
		// attempts happen only under the lock.
		if (null == holder) {
			synchronized (this) {
				if (null == holder) {
					return reopenIfStale();
				}
			}
		}
		
		return true;
	}

	@Override
	public void close() {
		synchronized (this) {
			if (null != holder) {
				final DbHandle discard = this.holder;
				this.holder = null;

				if (null != discard.database) {
					discard.database.releaseReference();
				}

				if (null != discard.helper) {
					discard.helper.release();
				}
			}
			
			// Reset to 0 even when nothing was open, so the next isOpen reopens without waiting
			// out the interval.
			lastOpenTime = 0;
		}
	}

	@Override
	public SQLiteDatabase getDatabase() {
		DbHandle holder = getHolder();
		return holder != null ? holder.database : null;
	}

	@Override
	public DbHandle getHolder() {
		// Called for its side effect of opening or retrying. Its result is ignored, so the holder
		// returned may be null.
		isOpen();
		return holder;
	}

	@Override
	public DbHandle acquireHolder() {
		// The lock keeps a concurrent close from releasing the helper between getHolder and
		// addReference. The caller then owns one helper reference.
		synchronized (this) {
			final DbHandle holder = getHolder();
			if (holder != null && holder.helper != null) {
				holder.helper.addReference();
			}
			return holder;
		}
	}
	
	@Override
	public abstract DbOpenHelper createHelper(String dbFile);

	@Override
	public abstract String getPrimaryDir();

	@Override
	public abstract String getPrimaryFile();

	@Override
	public String getBackupDir() {
		return null;
	}

	@Override
	public String getBackupFile() {
		return null;
	}
	
	private boolean reopenIfStale() {
		if (null != this.holder) {
			return true;
		}
		
		final long now = System.currentTimeMillis();
		if (0 == lastOpenTime) {
			reopen(now);
		} else {
			// Example: a failed attempt at 10000 ms blocks a retry at 100000 (age 90000) but
			// allows one at 140000 (age 130000, above 120000). If the clock has moved backwards,
			// so now is below lastOpenTime, it reopens at once.
			if (now >= lastOpenTime) {
				final long age = now - lastOpenTime;
				if (age > REOPEN_INTERVAL_MS) {
					reopen(now);
				}
			} else {
				reopen(now);
			}
		}
		
		return null != this.holder;
	}

	DbHandle createHolder(String dbFile) {
		DbHandle holder = new DbHandle();
		if (!TextUtils.isEmpty(dbFile)) {
			holder.helper = createHelper(dbFile);
			if (holder.helper != null) {
				try {
					holder.database = holder.helper.openWritable();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
		}
		return holder;
	}
	
	private void reopen(long now) {
		DbHandle h = openOrRecover(getPrimaryDir(), getPrimaryFile());
		// The backup pair is tried only when the primary gives no database. The base class returns
		// null for both backup paths, and openOrRecover skips null paths.
		if (h == null || h.database == null) {
			h = openOrRecover(getBackupDir(), getBackupFile());
		}
		if (h != null && h.database != null) {
			// This extra reference is the one close gives back through releaseReference.
			h.database.acquireReference();
			holder = h;
		}
		
		// Stamped even when both opens failed, which starts the retry wait.
		lastOpenTime = now;
	}
	
	private DbHandle openOrRecover(String dbDir, String dbFile) {
		DbHandle h = null;

		// Both directory and file must be non-empty. Apart from this check dbDir is not used; the
		// directory is created from the file's parent.
		if (!TextUtils.isEmpty(dbDir) && !TextUtils.isEmpty(dbFile)) {
			File file = new File(dbFile);
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					try {
						boolean ret = dir.mkdirs();
						if (ret) {
							// Applies octal mode 0771 to the directory only when mkdirs reports
							// that it created it.
							FileUtils.setPermissions(dir.getPath(), 0771,
									-1, -1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			h = createHolder(dbFile);

			// Deletes the file only when it exists and could not be opened, then tries once more
			// on a fresh file.
			if (h.database == null && file.exists()) {
				file.delete();
				h = createHolder(dbFile);
			}
		}

		return h;
	}
}
