package com.alterel.privacy.cleaner;

import com.alterel.scan.callback.CleanProgressListener;

/**
 * Runs one call-log deletion on its own thread and reports completion to the listener.
 */
class CallLogCleanTask extends Thread {
    final CallLogCleaner cleaner;
    CleanProgressListener listener;

    public CallLogCleanTask(CallLogCleaner callLogCleaner, CleanProgressListener cleanProgressListener) {
        this.cleaner = callLogCleaner;
        this.listener = cleanProgressListener;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        this.cleaner.deleteChecked(this.listener);
        this.listener.onComplete();
        // Cleared only after onComplete, so cleanTask stays non-null until the listener has been
        // told.
        synchronized (this.cleaner.lock) {
            this.cleaner.cleanTask = null;
        }
    }
}
