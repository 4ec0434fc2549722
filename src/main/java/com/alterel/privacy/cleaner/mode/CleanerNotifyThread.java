/*
 * Runs once on its own thread, holding the manager's recordMap lock while it walks every stored
 * CleanerRecord, then calls Thread.run.
 */
package com.alterel.privacy.cleaner.mode;

import java.util.Collection;

class CleanerNotifyThread extends Thread
{
	final CleanerManager owner;

	CleanerNotifyThread(CleanerManager manager)
	{
		super();
		this.owner = manager;
	}

	@Override
	public void run() {
		synchronized (this.owner.recordMap) {
			if (this.owner.recordMap == null)
				return;
			for (CleanerRecord rec : (Collection<CleanerRecord>) this.owner.recordMap.values()) {
			}
		}
		super.run();
	}
}
