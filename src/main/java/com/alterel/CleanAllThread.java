package com.alterel;

import android.os.Looper;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.cleaner.mode.CleanerManager;

/**
 * Runs every cleaner type on a thread of its own.
 */
class CleanAllThread extends Thread {

	final CleanService.KSCleanerImp service;
	final CleanerManager cleaner;

	CleanAllThread(CleanService.KSCleanerImp service, String threadName, CleanerManager cleaner) {
	    super(threadName);
	    this.service = service;
	    this.cleaner = cleaner;
	}

	@Override
	public void run() {
        try {
    	    // Gives this thread a Looper before the cleaners start. An exception below marks every
    	    // type finished, so the client still gets onFinished.
    	    Looper.prepare();
    		cleaner.prepare();
            cleaner.selectCleaners(CLEANER_TYPE.ALL);
            cleaner.startCleaners();
        } catch (Exception e) {
            for (CLEANER_TYPE type : CLEANER_TYPE.values()) cleaner.onCleanFinish(type);
        }
	}
}
