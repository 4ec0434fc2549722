/*
 * Receives the asynchronous package-size answer for one app and turns it into a cache junk entry.
 * The owning scan task supplies the listener, flags, syscache records and the external-cache
 * helper. This callback adds the external cache size to the entry and drops the package when
 * internal plus external cache is not positive. Otherwise it reports the entry as found, unless a
 * syscache record with a positive type exists. In every case the finally block releases a
 * semaphore permit and counts down the shared pending counter, and a callback that brings it to
 * zero or below triggers the owner's one-time finish notice.
 */
package com.alterel.rubbish;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.SystemClock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

class PackageStatsCallback extends IPackageStatsObserver.Stub {
    final SysCacheScanTask owner;
    final com.drarivik.cleaner.bean.AppCacheJunkInfo entry;
    final Semaphore semaphore;
    final AtomicInteger pendingCount;
    final ScanControl stopSignal;

    PackageStatsCallback(SysCacheScanTask owner, com.drarivik.cleaner.bean.AppCacheJunkInfo entry, Semaphore sem, AtomicInteger counter, ScanControl stopSignal) {
        this.owner = owner;
        this.entry = entry;
        this.semaphore = sem;
        this.pendingCount = counter;
        this.stopSignal = stopSignal;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        ProgressListener listener = this.owner.listener;
        if (listener != null && (this.owner.flags & SysCacheScanTask.FLAG_NO_STATS_REPORT) == 0) {
            listener.onProgress(SysCacheScanTask.STATUS_PACKAGE_STATS, 0, 0, pStats);
        }
        try {
            long cacheSize = SysCacheScanTask.getEffectiveCacheSize(pStats);
            CacheSizeInfo externalInfo = this.owner.buildExternalCacheInfo(this.entry.getPackageName(), pStats);
            // A null result means the encoded package name is in the cached-package set, so the
            // entry is never reported.
            if (externalInfo != null) {
                this.entry.setSize(this.entry.getSize() + externalInfo.externalCacheSize);
                // Example: internal 0 plus external 0 is 0, so the package is dropped here, but
                // the finally block still releases and counts down.
                if (externalInfo.externalCacheSize + cacheSize <= 0) {
                    return;
                }
                boolean checked = false;
                if (this.owner.cacheMap != null) {
                    CacheRecord rec = (CacheRecord) this.owner.cacheMap.get(this.entry.getPackageName());
                    if (rec != null) {
                        this.entry.setSourceId(rec.srsId);
                        this.entry.setDescription(rec.description);
                        this.entry.setAlertInfo(rec.alertInfo);
                        this.entry.setLevel(rec.type);
                        this.entry.setCategories(3, -1);
                        if (rec.type > 0) {
                            checked = true;
                        }
                    }
                }
                 if (!checked) {
                     this.entry.setSize(cacheSize + this.entry.getSize());
                     this.entry.setFileCount(1);
                     this.entry.setChecked(this.owner.defaultChecked);
                     // Callbacks can arrive on different binder threads, so the owner's monitor
                     // guards this, and only the first found item sets the time.
                     synchronized (this.owner) {
                         if (0 == this.owner.firstCacheTime) {
                             this.owner.firstCacheTime = SystemClock.uptimeMillis();
                         }
                     }
                     if (listener != null) {
                         listener.onProgress(SysCacheScanTask.STATUS_FOUND_ITEM, 0, 0, this.entry);
                     }
                }
            }
        } finally {
            if (listener != null) {
                listener.onProgress(SysCacheScanTask.STATUS_STEP_DONE, 0, 0, null);
            }
            if (this.semaphore != null) {
                this.semaphore.release();
            }
            int remaining = this.pendingCount.decrementAndGet();
            if (listener != null && remaining <= 0) {
                this.owner.notifyFinish(listener, this.stopSignal);
            }
        }
    }
}
