/*
 * Thread that removes one history item through the manager's history cleaner, which is read when
 * the thread runs.
 */
package com.alterel.privacy.cleaner.mode;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.scanitem.BasePrivacyInfo;
import com.alterel.privacy.scanitem.PriHistoryItem;

/**
 * Removes one history item through the manager's history cleaner off the caller's thread.
 */
class HistoryCleanerThread extends Thread
{
	final CleanerManager owner;
	private BasePrivacyInfo item;
	private CLEANER_TYPE type;

	public HistoryCleanerThread(CleanerManager manager, BasePrivacyInfo item, CLEANER_TYPE type) {
		super();
		this.owner = manager;
		this.item = item;
		this.type = type;
	}

	@Override
	public void run() {
		// Other cleaner types or a missing history cleaner make the thread do nothing; the cast
		// needs the item to be a PriHistoryItem whenever the type is HISTORY_CLEANER.
		if (this.type == CLEANER_TYPE.HISTORY_CLEANER && this.owner.historyCleaner != null) {
			this.owner.historyCleaner.removeItem((PriHistoryItem) this.item);
		}
	}

}
