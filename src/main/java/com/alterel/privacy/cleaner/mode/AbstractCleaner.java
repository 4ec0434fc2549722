/*
 * Base for a privacy cleaner of one CLEANER_TYPE. Subclasses supply scan and clean, and the
 * manager injects a listener and a shared CleanerDatabase config before either runs.
 */
package com.alterel.privacy.cleaner.mode;

import com.alterel.util.CleanerDatabase;

public abstract class AbstractCleaner implements ScanObserver, CleanerLifecycle {
	private CLEANER_TYPE cleanerType = null;
	public CleanerEventListener listener;
	protected CleanerDatabase config = null;

	public AbstractCleaner(CLEANER_TYPE type) {
		this.cleanerType = type;
	}

	public CLEANER_TYPE getCleanerType() {
		return this.cleanerType;
	}

	/**
	 * Attaching a non-null listener also registers this cleaner as its observer, which is how
	 * finish later reaches it.
	 */
	public void setListener(CleanerEventListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.addObserver(this);
		}
	}

	public void setConfig(CleanerDatabase cfg) {
		this.config = cfg;
	}

	protected abstract void scan();

	protected abstract void clean();

	/**
	 * Finishing a cleaner stops its scan.
	 */
	public void finish() {
		stopScan();
	}

	public enum CLEANER_TYPE {
		ALL, 
		BROWSER_CLEANER, 
		HISTORY_CLEANER, 
		APP_DATA_CLEANER, 
		FILE_CACHE_CLEANER, 
		SMS_CLEANER, 
		CALLLOG_CLEANER,
	}
}
