/*
 * Runs one item's deleteHistory on a new thread started by clean. Looper.prepare is called first,
 * which is allowed once per thread; this thread is fresh.
 */
package com.alterel.privacy.cleaner;

import android.os.Looper;

import com.alterel.privacy.scanitem.PriHistoryItem;

class HistoryRemoveTask implements Runnable {
    final PriHistoryItem item;
    final HistoryCleaner cleaner;

    HistoryRemoveTask(HistoryCleaner historyCleaner, PriHistoryItem priHistoryItem) {
        this.cleaner = historyCleaner;
        this.item = priHistoryItem;
    }

    @Override // java.lang.Runnable
    public void run() {
        Looper.prepare();
        this.cleaner.deleteHistory(this.item);
    }
}
