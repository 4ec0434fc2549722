package com.alterel.privacy.cleaner;

import com.alterel.scan.callback.CleanProgressListener;

class SmsCleanTask extends Thread {
    CleanProgressListener callback;
    boolean clearAll;
    final SmsCleaner cleaner;

    public SmsCleanTask(SmsCleaner smsCleaner, boolean z, CleanProgressListener cleanProgressListener) {
        this.cleaner = smsCleaner;
        this.clearAll = z;
        this.callback = cleanProgressListener;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        this.cleaner.deleteChecked(this.clearAll, this.callback);
        this.callback.onComplete();
        // Cleared only after onComplete, so loadThread stays non-null until the callback has been
        // told.
        synchronized (this.cleaner.loadLock) {
            this.cleaner.loadThread = null;
        }
    }
}
