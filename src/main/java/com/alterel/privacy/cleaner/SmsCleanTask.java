/*
 * A background thread that runs one SmsCleaner deletion of checked items, passing along the
 * wholeConversations choice and the callback. It then calls onComplete and clears the cleaner's
 * cleanTask while holding the cleaner's lock.
 */
package com.alterel.privacy.cleaner;

import com.alterel.scan.callback.CleanProgressListener;

class SmsCleanTask extends Thread {
    CleanProgressListener callback;
    boolean wholeConversations;
    final SmsCleaner cleaner;

    public SmsCleanTask(SmsCleaner smsCleaner, boolean wholeConversations, CleanProgressListener cleanProgressListener) {
        this.cleaner = smsCleaner;
        this.wholeConversations = wholeConversations;
        this.callback = cleanProgressListener;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Runs synchronously on this thread; an exception here ends run before onComplete, which
        // leaves cleanTask set.
        this.cleaner.deleteChecked(this.wholeConversations, this.callback);
        this.callback.onComplete();
        // Cleared only after onComplete, so cleanTask stays non-null until the callback has been
        // told.
        synchronized (this.cleaner.lock) {
            this.cleaner.cleanTask = null;
        }
    }
}
