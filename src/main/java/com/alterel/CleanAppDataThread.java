package com.alterel;

import android.os.Looper;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.cleaner.mode.CleanerManager;

/**
 * Runs only the app data cleaner on a thread of its own.
 */
class CleanAppDataThread extends Thread {

	final CleanService.KSCleanerImp service;
	final CleanerManager cleaner;

	CleanAppDataThread(CleanService.KSCleanerImp service, String threadName, CleanerManager cleaner) {
	    super(threadName);
	    this.service = service;
	    this.cleaner = cleaner;
	}

	@Override
	public void run() {
        try {
    	    // Gives this thread a Looper before the cleaners start. An exception below ends the
    	    // run as a finish would, so the client still hears the end.
    	    Looper.prepare();
    		cleaner.prepare();
            cleaner.selectCleaners(CLEANER_TYPE.APP_DATA_CLEANER);
            cleaner.startCleaners();
        } catch (Exception e) {
            cleaner.onCleanFinish(CLEANER_TYPE.APP_DATA_CLEANER);
        }
	}
}
