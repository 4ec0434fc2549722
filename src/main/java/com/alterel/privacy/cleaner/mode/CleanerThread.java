/*
 * Thread whose only work is one call to the cleaner's scan; the manager argument is not kept.
 */
package com.alterel.privacy.cleaner.mode;

/**
 * Runs one cleaner's scan() off the caller's thread; the twin of CleanerTaskThread.
 */
class CleanerThread extends Thread
{
	private AbstractCleaner cleaner;

	public CleanerThread(CleanerManager manager,
			AbstractCleaner cleaner) {
		super();
		this.cleaner = cleaner;
	}

	@Override
	public void run() {
		this.cleaner.scan();
	}

}
