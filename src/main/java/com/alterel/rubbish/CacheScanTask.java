/*
 * Scans app caches over AppCacheManager's package list in one of two modes chosen before runWith:
 * a local pass asking PackageCacheScanner package by package, or a cloud pass submitting every
 * package at once and waiting for answers. Both feed found items to report, which measures each
 * path on disk and emits it. The pending map is shared between the scanning thread and the cloud
 * callback under the task's monitor; runWith always clears it and sends finish, even when a step
 * throws.
 */
package com.alterel.rubbish;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.alterel.cleancloud.CleanCloud;
import com.alterel.cleancloud.CloudScanner;
import com.alterel.cleancloud.PackageSource;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.CachePathItem;
import com.alterel.func.cache.AppCacheManager;
import com.alterel.util.FileSizeCalculator;
import com.drarivik.cleaner.bean.AppCacheJunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App cache scan over the installed packages: by default it looks up each package's cache files
 * in the bundled rule tables (PackageCacheScanner, with and without alert); after setFlags it asks
 * the cloud cache query instead. Every file or folder found is measured and reported. Events: 6
 * start (package count in the 2nd argument), 2 package name (as its rules are looked up or its
 * cloud answer comes), 3 AppCacheJunkInfo with the path as label, 1 finish (2nd argument 1 when
 * cancelled).
 */
public class CacheScanTask extends AbstractScanTask {
    /** PackageCacheScanner params: bits 0x10 and 0x20 both set keep rows with and without alert. */
    private static final int ALL_ROWS = 0x30;
    /**
     * Bound on waiting for cloud answers; packages still unanswered when it passes are not
     * reported.
     */
    private static final long CLOUD_WAIT_MS = 30 * 1000L;

    /**
     * Set only by setFlags; nothing turns the local mode back on for the same instance.
     */
    private boolean cloud = false;
    private int category = 0;
    /** Packages whose cloud answer is still awaited, by name; null outside a cloud scan. */
    private Map pending = null;

    /**
     * Makes this a cloud scan, with the mode of startCacheScan as the category filter of the
     * cloud query (PackageSource.category; 0 takes every category).
     */
    public void setFlags(int category) {
        this.cloud = true;
        this.category = category;
    }

    @Override
    public boolean runWith(ScanControl ctrl) {
        List packages = AppCacheManager.getInstance().getPackageInfoList();
        try {
            if (listener != null) {
                listener.onProgress(6, packages.size(), 0, null);
            }
            if (cloud) {
                scanCloud(packages, ctrl);
            } else {
                scanRules(packages, ctrl);
            }
        } finally {
            // Clearing pending under the lock makes a late cloud batch return at once instead of
            // reporting after the finish event.
            synchronized (this) {
                pending = null;
            }
            if (listener != null) {
                // E.g. a cancelled scan reports 1; one that ran to the end or timed out reports 0.
                listener.onProgress(1, (ScanControl.STATE_CANCELLED == ctrl.getState()) ? 1 : 0, 0, null);
            }
        }
        return true;
    }

    private void scanRules(List packages, ScanControl ctrl) {
        PackageCacheScanner scanner = new PackageCacheScanner();
        // The finally block stops the rule scanner even when a package throws.
        scanner.startScan(ctrl, ALL_ROWS);
        try {
            for (Object o : packages) {
                PackageInfo info = (PackageInfo) o;
                if (listener != null) {
                    // The package event comes before the stop check, so the last package named may
                    // not be scanned.
                    listener.onProgress(2, 0, 0, info.packageName);
                }
                if (ctrl.isStopped()) {
                    break;
                }
                // A null list means nothing found; each item's label must be a path, since report
                // measures it as a file.
                List items = scanner.scanPackage(info);
                if (items != null) {
                    for (Object item : items) {
                        report((AppCacheJunkInfo) item, ctrl);
                    }
                }
            }
        } finally {
            scanner.stop();
        }
    }

    private void scanCloud(List packages, ScanControl ctrl) {
        List sources = new ArrayList();
        Map byName = new HashMap();
        for (Object o : packages) {
            PackageInfo info = (PackageInfo) o;
            PackageSource source = new PackageSource();
            source.category = category;
            source.name = info.packageName;
            sources.add(source);
            // Keyed on package name, so two PackageInfos with one name keep only the last.
            byName.put(info.packageName, info);
        }
        CloudScanner store = CleanCloud.getCacheScanner();
        store.initialize();
        store.setLanguage(LocaleHelper.getCurrentLocale());
        store.setRootPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        synchronized (this) {
            // Set before startScan, because onCloudResults returns at once while pending is null.
            pending = byName;
        }
        if (!store.startScan(sources, new CloudScanCallback(this, ctrl), true, false)) {
            // A refused start ends the cloud pass with nothing reported; runWith still clears
            // pending and sends finish.
            return;
        }
        // E.g. started at t, waiting gives up at t + 30000 ms even with answers missing.
        long end = System.currentTimeMillis() + CLOUD_WAIT_MS;
        synchronized (this) {
            while (!pending.isEmpty() && !ctrl.isStopped() && System.currentTimeMillis() < end) {
                try {
                    // Releases the lock so onCloudResults can run, waking at least every 100 ms to
                    // recheck stop and the deadline; its notifyAll wakes it sooner.
                    wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // Forgets the folders indexed for this scan, so the next one sees storage as it is then.
        store.release();
    }

    /**
     * A batch of cloud answers, one ScanEntry per package; the cache folders found are the
     * children of an answered entry's group. Runs under the task's lock, so the finish event
     * waits for a batch being reported.
     */
    synchronized void onCloudResults(Collection results, ScanControl stop) {
        if (pending == null) {
            return;
        }
        for (Object o : results) {
            ScanEntry entry = (ScanEntry) o;
            // Removing the entry marks the package answered; a duplicate answer or an unsubmitted
            // name finds nothing and is skipped.
            PackageInfo info = (PackageInfo) pending.remove(entry.source.name);
            if (info != null && listener != null) {
                listener.onProgress(2, 0, 0, info.packageName);
            }
            // Only type 0 entries with child paths are reported; a package answered after a stop
            // still counts as answered.
            if (info == null || stop.isStopped() || entry.type != 0 || entry.group == null || entry.group.children == null) {
                continue;
            }
            for (Object c : entry.group.children) {
                if (stop.isStopped()) {
                    break;
                }
                CachePathItem found = (CachePathItem) c;
                AppCacheJunkInfo item = new AppCacheJunkInfo();
                item.setAppInfo(info.applicationInfo);
                item.setLabel(found.pathString);
                if (found.signature != null) {
                    item.setItemName(found.signature.name);
                    item.setDescription(found.signature.label);
                }
                report(item, stop);
            }
        }
        // Wakes scanCloud to recheck whether pending is empty.
        notifyAll();
    }

    private void report(AppCacheJunkInfo item, ScanControl ctrl) {
        long[] sizes = {0, 0, 0};
        // Runs on the calling thread; in cloud mode that is inside onCloudResults, under the task
        // lock. Only sizes[0] becomes the item's size.
        FileSizeCalculator.calculate(new File(item.getLabel()), sizes, new StopSignalProgress(this, ctrl));
        item.setSize(sizes[0]);
        if (listener != null) {
            listener.onProgress(3, 0, 0, item);
        }
    }

    @Override
    public String getName() {
        return "CacheScanTask";
    }
}
