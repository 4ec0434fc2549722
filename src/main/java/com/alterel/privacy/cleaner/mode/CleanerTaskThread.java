/*
 * Runs one cleaner's clean pass on its own thread; CleanerManager.runCleaners creates it and
 * starts it at minimum priority.
 */
package com.alterel.privacy.cleaner.mode;

class CleanerTaskThread extends Thread
{
	final CleanerManager owner;
	private AbstractCleaner cleaner;

	public CleanerTaskThread(CleanerManager manager,
			AbstractCleaner cleaner) {
		super();
		this.owner = manager;
		this.cleaner = cleaner;
	}

	@Override
	public void run() {
		this.cleaner.clean();
	}

}
