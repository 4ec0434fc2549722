package com.alterel;

import android.os.Looper;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.cleaner.mode.CleanerManager;

/**
 * Runs only the SMS cleaner on a thread of its own.
 */
class CleanSmsThread extends Thread
{
    final CleanService.KSCleanerImp service;
    final CleanerManager cleaner;

    CleanSmsThread(CleanService.KSCleanerImp service, String threadName, CleanerManager cleaner)
    {
        super(threadName);
        this.service = service;
        this.cleaner = cleaner;
    }

    @Override
    public void run()
    {
		try {
	    	// Gives this thread a Looper before the cleaners start. An exception below ends the
	    	// run as a finish would, so the client still hears the end.
	    	Looper.prepare();
			cleaner.prepare();
	        cleaner.selectCleaners(CLEANER_TYPE.SMS_CLEANER);
	        cleaner.startCleaners();
        } catch (Exception e) {
            cleaner.onCleanFinish(CLEANER_TYPE.SMS_CLEANER);
        }
    }
}
