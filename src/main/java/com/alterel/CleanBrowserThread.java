package com.alterel;

import android.os.Looper;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.cleaner.mode.CleanerManager;

/**
 * Runs only the browser cleaner on a thread of its own.
 */
class CleanBrowserThread extends Thread
{
    final CleanService.KSCleanerImp service;
    final CleanerManager cleaner;

    CleanBrowserThread(CleanService.KSCleanerImp service, String threadName, CleanerManager cleaner)
    {
        super(threadName);
        this.service = service;
        this.cleaner = cleaner;
    }

    @Override
    public void run()
    {
		try {
	    	// Gives this thread a Looper before the cleaners start. Any exception below is
	    	// swallowed.
	    	Looper.prepare();
			cleaner.prepare();
	        cleaner.selectCleaners(CLEANER_TYPE.BROWSER_CLEANER);
	        cleaner.startCleaners();
        } catch (Exception e) {
        }
    }
}
