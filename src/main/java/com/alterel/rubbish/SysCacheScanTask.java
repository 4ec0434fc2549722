/*
 * Scans installed packages for system cache junk by calling getPackageSizeInfo on the package
 * manager through reflection and handling each answer in a PackageStatsCallback. Before issuing
 * queries, it gathers external storage roots, loads the package keys from the cachew table, and
 * reads the syscache rows into cacheMap. Queries can be throttled by a semaphore. A shared
 * AtomicInteger counts outstanding answers, and whichever of the scan loop or the last callback
 * sees it reach zero calls notifyFinish. That method reports finish at most once and detaches the
 * listener. setPackageManager and setPackages have to be called before runWith for any work to
 * happen.
 */
package com.alterel.rubbish;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.util.QueryCursor;
import com.drarivik.cleaner.db.CacheDbManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class SysCacheScanTask extends AbstractScanTask {
    // progress codes passed to the listener
    public static final int STATUS_FINISH = 1;
    public static final int STATUS_SCAN_PACKAGE = 2;
    public static final int STATUS_FOUND_ITEM = 3;
    public static final int STATUS_START = 4;
    public static final int STATUS_STEP_DONE = 5;
    public static final int STATUS_PREPARE = 6;
    public static final int STATUS_PACKAGE_STATS = 7;
    // bits for the flags field
    public static final int FLAG_SCAN_INTERNAL = 1;
    public static final int FLAG_NO_THREAD_LIMIT = 2;
    public static final int FLAG_SCAN_EXTERNAL = 4;
    public static final int FLAG_LOAD_LABEL = 8;
    public static final int FLAG_NO_STATS_REPORT = 16;
    /**
     * Held only while syscache rows are read; it is released and nulled afterwards when it came
     * from the config manager.
     */
    private com.alterel.util.CleanerDatabase database = null;
    /**
     * Maps package name to CacheRecord for the callbacks; it is cleared at each scan and created
     * only once a row is found.
     */
    HashMap<String, Object> cacheMap = null;
    /**
     * Storage roots under which Android/data/<pkg>/cache is looked for; rebuilt on every scan.
     */
    List externalDirs = null;
    /**
     * Guarded by lock; once true, notifyFinish does nothing, so finish is reported at most once
     * per task instance.
     */
    private boolean finished = false;
    private Object lock = new Object();
    private List packages = null;
    private PackageManager packageManager = null;
    /**
     * -1 sets every bit, so by default labels are loaded, package stats are not reported and no
     * semaphore throttles queries.
     */
    int flags = -1;
    /**
     * Checked state given to every entry reported as found.
     */
    boolean defaultChecked = false;
    /**
     * Uptime of the first found item, written by callbacks while holding this task's monitor.
     */
    long firstCacheTime = 0;
    private boolean checkSourceDir = false;
    /**
     * Keys read from the cachew table, with placeholder values; a package whose encoded name is
     * here gets no external measurement and is skipped.
     */
    private HashMap<String, Object> cachedPackageSet = null;

    public void setFlags(int f) {
        this.flags = f;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setVerbose(boolean verbose) {
    }

    public void setLevel(byte level) {
    }

    public void reset() {
    }

    /**
     * Returns the result of scanPackages, which is false only when no package manager was set.
     */
    @Override
    public boolean runWith(ScanControl stopSignal) {
        SystemClock.uptimeMillis();
        return scanPackages(stopSignal);
    }

    public void setPackages(List packages) {
        this.packages = packages;
    }

    public void setPackageManager(PackageManager pm) {
        this.packageManager = pm;
    }

    /**
     * On API 17 and later, a positive size of at most 24576, or exactly 28672, counts as zero. For
     * example, 20000 gives 0, 28672 gives 0 and 30000 stays 30000. Earlier APIs, and sizes of zero
     * or below, pass through unchanged.
     */
    public static long getEffectiveCacheSize(PackageStats stats) {
        long size = stats.cacheSize;
        if (size > 0 && Build.VERSION.SDK_INT >= 17 && (size <= 24576 || 28672 == size)) {
            size = 0;
        }
        return size;
    }

    public boolean isNotFiltered(ApplicationInfo info) {
        return !com.alterel.common.DeviceUtils.isFiltered(info);
    }

    /**
     * Every normal path other than a missing package manager returns true, including empty input
     * and a missing size method.
     */
    private boolean scanPackages(ScanControl stopSignal) {
        ProgressListener listener = this.listener;
        if (listener != null) {
            listener.onProgress(STATUS_PREPARE, 0, 0, null);
        }
        if (this.packageManager == null) {
            return false;
        }
        // With nothing to measure, start and finish go straight to the listener without
        // notifyFinish, so the listener stays attached.
        if (this.packages == null || this.packages.isEmpty()) {
            if (listener != null) {
                listener.onProgress(STATUS_START, 0, 0, null);
                listener.onProgress(STATUS_FINISH, 0, 0, null);
                return true;
            }
            return true;
        }
        // The roots are the mounted paths from StorageUtils on API 19 and later, followed by the
        // primary external storage directory.
        String extDir = Environment.getExternalStorageDirectory().toString();
        this.externalDirs = null;
        if (Build.VERSION.SDK_INT >= 19) {
            this.externalDirs = new com.alterel.common.StorageUtils().getMountedPaths();
        }
        if (!TextUtils.isEmpty(extDir)) {
            if (this.externalDirs == null) {
                this.externalDirs = new ArrayList();
            }
            this.externalDirs.add(extDir);
        }
        // Has to run before any query is issued, because callbacks consult cachedPackageSet.
        loadCachedPackages();
        Method method = null;
        try {
            // getPackageSizeInfo is not public SDK API, so it is found by reflection on the
            // runtime class; when it is absent, the scan ends as empty.
            method = this.packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            if (listener != null) {
                listener.onProgress(STATUS_START, 0, 0, null);
                listener.onProgress(STATUS_FINISH, 0, 0, null);
                return true;
            }
            return true;
        }
        com.drarivik.cleaner.db.CleanerConfigManager cleanerManager = com.drarivik.cleaner.db.CleanerConfigManager.getInstance();
        // When the database is unavailable or cannot be acquired, cleanerManager is nulled so that
        // no release is attempted later.
        if (com.alterel.common.DatabaseState.isAvailable(false)) {
            this.database = cleanerManager.acquireDatabase();
            if (this.database == null) {
                cleanerManager = null;
            }
        } else {
            this.database = null;
            cleanerManager = null;
        }
        // Holds one pending answer per package; each callback, each failed invocation and each
        // package skipped after a stop subtracts one.
        AtomicInteger count = new AtomicInteger(this.packages.size());
        QueryCursor c = null;
        try {
            // Records from a previous run are dropped before the table is read again.
            if (this.cacheMap != null) {
                this.cacheMap.clear();
            }
            if (this.database != null) {
                String builder = new StringBuilder().append(" SELECT desc, alertinfo, srsid, type, pkgname FROM syscache").toString();
                String sql = builder.trim();
                c = this.database.query(sql);
                if (c != null) {
                    // The cursor signals a row with 1; the first row is read separately so that
                    // the map is created only when at least one row exists.
                    if (1 == c.moveToFirst()) {
                        if (this.cacheMap == null) {
                            this.cacheMap = new HashMap<String, Object>();
                        }
                        CacheRecord rec = new CacheRecord(this);
                        rec.description = c.getString(0);
                        rec.alertInfo = c.getString(1);
                        rec.srsId = c.getInt(2);
                        rec.type = c.getInt(3);
                        // Rows with an empty pkgname are skipped, and a later row with the same
                        // pkgname replaces the earlier record.
                        if (!TextUtils.isEmpty(c.getString(4))) {
                            this.cacheMap.put(c.getString(4), rec);
                        }
                        while (1 == c.moveToNext()) {
                            CacheRecord rec2 = new CacheRecord(this);
                            rec2.description = c.getString(0);
                            rec2.alertInfo = c.getString(1);
                            rec2.srsId = c.getInt(2);
                            rec2.type = c.getInt(3);
                            if (!TextUtils.isEmpty(c.getString(4))) {
                                this.cacheMap.put(c.getString(4), rec2);
                            }
                        }
                    }
                }
            }
        } catch (IllegalArgumentException e4) {
            e4.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Error e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Release happens before any query is issued, so callbacks only use the in-memory
        // cacheMap.
        if (cleanerManager != null) {
            try {
                cleanerManager.releaseDatabase(this.database);
                this.database = null;
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
        try {
            if (listener != null) {
                listener.onProgress(STATUS_START, this.packages.size(), 0, null);
            }
            // limits the number of size queries in flight unless FLAG_NO_THREAD_LIMIT is set
            Semaphore semaphore = null;
            if ((this.flags & FLAG_NO_THREAD_LIMIT) == 0) {
                semaphore = new Semaphore(getThreadCount());
            }
            int end = this.packages.size();
            int i = 0;
            while (true) {
                if (i >= end) {
                    break;
                } else if (stopSignal != null && stopSignal.isStopped()) {
                    break;
                } else {
                    if (semaphore != null) {
                        try {
                            // The stop signal is checked again after waiting, because a stop can
                            // arrive while the loop is blocked here.
                            semaphore.acquire();
                        } catch (InterruptedException e6) {
                        }
                        if (stopSignal != null && stopSignal.isStopped()) {
                            break;
                        }
                    }
                    // Each list element must be a PackageInfo; the label defaults to the package
                    // name unless FLAG_LOAD_LABEL is set.
                    ApplicationInfo appInfo = ((PackageInfo) this.packages.get(i)).applicationInfo;
                    String pkgLabel = appInfo.packageName;
                    if ((this.flags & FLAG_LOAD_LABEL) != 0) {
                        if (stopSignal != null && stopSignal.isStopped()) {
                            break;
                        }
                        // Stop checks on both sides of loadLabel end the loop before an entry is
                        // built for this package.
                        pkgLabel = appInfo.loadLabel(this.packageManager).toString();
                        if (stopSignal != null && stopSignal.isStopped()) {
                            break;
                        }
                    }
                    if (listener != null) {
                        listener.onProgress(STATUS_SCAN_PACKAGE, 0, 0, appInfo.packageName);
                    }
                    com.drarivik.cleaner.bean.AppCacheJunkInfo appCache = new com.drarivik.cleaner.bean.AppCacheJunkInfo();
                    appCache.setAppInfo(appInfo);
                    if ((this.flags & FLAG_LOAD_LABEL) != 0) {
                        appCache.setItemName(pkgLabel);
                    }
                    try {
                        // With checkSourceDir set, the APK file and label are touched with stop
                        // checks in between; an exception here is logged and does not skip the
                        // package.
                        if (this.checkSourceDir && appInfo != null && appInfo.packageName != null && !"".equals(appInfo.packageName)) {
                            String str = appInfo.sourceDir;
                            if (str != null && !"".equals(str)) {
                                File f = new File(str);
                                if (f != null && f.exists()) {
                                    f.length();
                                }
                            }
                            if (stopSignal != null && stopSignal.isStopped()) {
                                break;
                            }
                            appInfo.loadLabel(this.packageManager).toString();
                            if (stopSignal != null && stopSignal.isStopped()) {
                                break;
                            }
                        }
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                    // The callback gets the shared counter and semaphore so it can settle this
                    // package's share when the answer arrives.
                    PackageStatsCallback callback = new PackageStatsCallback(this, appCache, semaphore, count, stopSignal);
                    try {
                        // The answer arrives later through the callback; a failed invocation
                        // brings no callback, so its count is subtracted here instead.
                        method.invoke(this.packageManager, appCache.getPackageName(), callback);
                    } catch (IllegalArgumentException e8) {
                        e8.printStackTrace();
                        count.decrementAndGet();
                    } catch (IllegalAccessException e9) {
                        e9.printStackTrace();
                        count.decrementAndGet();
                    } catch (InvocationTargetException e10) {
                        e10.printStackTrace();
                        count.decrementAndGet();
                        if (semaphore != null) {
                            semaphore.release();
                        }
                    }
                    if (listener != null) {
                        // STATUS_STEP_DONE is reported here once per issued query and again by
                        // each callback.
                        listener.onProgress(STATUS_STEP_DONE, 0, 0, null);
                    }
                    i++;
                }
            }
            // packages skipped after a stop will never report back
            while (i < this.packages.size()) {
                count.decrementAndGet();
                i++;
            }
            return true;
        } finally {
            // Finishes here only if every issued callback has already returned. Example: with 3
            // packages and a stop after the first query, two are subtracted by the loop above,
            // leaving 1 until that callback arrives and finishes the scan.
            if (listener != null && count.get() <= 0) {
                notifyFinish(listener, stopSignal);
            }
        }
    }

    /**
     * Fills cachedPackageSet with each non-empty pkgname in cachew. When the database is
     * unavailable, the previous contents are kept, and the set stays null if no row was ever read.
     */
    private void loadCachedPackages() {
        QueryCursor c = null;
        if (com.alterel.common.DatabaseState.isAvailable(false)) {
            if (this.cachedPackageSet != null) {
                this.cachedPackageSet.clear();
            }
            CacheDbManager configMgr = CacheDbManager.getInstance();
            if (configMgr != null) {
                com.alterel.util.CleanerDatabase db = null;
                try {
                    db = configMgr.acquireDatabase();
                    if (db == null) {
                        return;
                    }
                    String builder = new StringBuilder().append(" SELECT ").append("pkgname").append(" FROM ").append("cachew").toString();
                    String sql = builder.trim();
                    c = db.query(sql);
                    if (c != null && 1 == c.moveToFirst()) {
                        if (this.cachedPackageSet == null) {
                            this.cachedPackageSet = new HashMap<String, Object>();
                        }
                        String pkg = c.getString(0);
                        if (!TextUtils.isEmpty(pkg)) {
                            this.cachedPackageSet.put(pkg, "1");
                        }
                        while (1 == c.moveToNext()) {
                            String pkg2 = c.getString(0);
                            if (!TextUtils.isEmpty(pkg2)) {
                                this.cachedPackageSet.put(pkg2, "1");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    if (db != null) {
                        configMgr.releaseDatabase(db);
                    }
                }
            }
        }
    }

    /**
     * Measures Android/data/<pkg>/cache on primary external storage. Returns 0 when that directory
     * is absent, the database is unavailable or cannot be acquired, the query yields no cursor, or
     * the encoded package name has a cachew row.
     */
    public static long getExternalCacheSize(PackageInfo info) {
        long value = 0;
        if (info != null) {
            String extDir = Environment.getExternalStorageDirectory().toString();
            File cacheDir = new File(extDir, new StringBuilder().append("Android/data/").append(info.packageName).append("/cache").toString());
            if (cacheDir.isDirectory() && com.alterel.common.DatabaseState.isAvailable(false)) {
                QueryCursor c = null;
                CacheDbManager configMgr = CacheDbManager.getInstance();
                com.alterel.util.CleanerDatabase db = null;
                if (configMgr != null) {
                    try {
                        db = configMgr.acquireDatabase();
                        if (db == null) {
                            return 0;
                        }
                        String builder = new StringBuilder().append(" SELECT ").append("pkgname").append(" FROM ").append("cachew").append(" WHERE ").append("pkgname").append("=?").toString();
                        c = db.query(builder.trim());
                        if (c == null) {
                            configMgr.releaseDatabase(db);
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int found = 0;
                try {
                    // The name is matched in encoded form, the same form that
                    // buildExternalCacheInfo checks against cachedPackageSet.
                    c.bindString(1, com.alterel.util.KeyEncoder.encode(info.applicationInfo.packageName));
                    found = c.moveToFirst();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    if (db != null) {
                        configMgr.releaseDatabase(db);
                    }
                }
                // packages listed in the cache table are not measured here
                if (1 == found) {
                    return 0;
                }
                // Only slot 0 of the array filled by FileSizeCalculator becomes the result.
                long[] sizes = {0, 0, 0};
                com.alterel.util.FileSizeCalculator.calculate(cacheDir, sizes, null);
                value = sizes[0];
            }
        }
        return value;
    }

    /**
     * Returns null when the encoded name is in cachedPackageSet, which tells the callback to skip
     * the package. Otherwise the returned size stays 0 unless the set was loaded, stats exist and
     * at least one root holds the package's cache directory.
     */
    CacheSizeInfo buildExternalCacheInfo(String packageName, PackageStats stats) {
        String hashTag = com.alterel.util.KeyEncoder.encode(packageName);
        if (this.cachedPackageSet != null && this.cachedPackageSet.containsKey(hashTag)) {
            return null;
        }
        CacheSizeInfo info = new CacheSizeInfo(this);
        if (packageName != null && this.cachedPackageSet != null && stats != null && this.externalDirs != null && !this.externalDirs.isEmpty()) {
            List<File> cacheDirs = new ArrayList<>();
            for (Object baseDir : this.externalDirs) {
                File cacheDir = new File((String) baseDir, new StringBuilder().append("Android/data/").append(packageName).append("/cache").toString());
                if (cacheDir.exists()) {
                    cacheDirs.add(cacheDir);
                }
            }
            if (!cacheDirs.isEmpty()) {
                long size = 0;
                // On API 11 and later, the directories found only gate the measurement, and the
                // size is taken from PackageStats as is; older APIs sum each directory.
                if (Build.VERSION.SDK_INT >= 11) {
                    size = stats.externalCacheSize;
                } else {
                    long[] usages = new long[3];
                    for (File item : cacheDirs) {
                        // Cleared before each directory so that only that directory's slot 0 is
                        // added to size.
                        usages[0] = 0;
                        usages[1] = 0;
                        usages[2] = 0;
                        com.alterel.util.FileSizeCalculator.calculate(item, usages, null);
                        size += usages[0];
                    }
                }
                info.externalCacheSize = size;
                info.packageName = packageName;
            }
        }
        return info;
    }

    /**
     * Serialized on lock so that the scan loop and concurrent callbacks report STATUS_FINISH only
     * once. The second argument is 1 only when the signal's state is STATE_CANCELLED. The listener
     * is then cleared, so callbacks that start later see none.
     */
    void notifyFinish(ProgressListener l, ScanControl signal) {
        assert l != null;
        synchronized (this.lock) {
            if (this.finished) {
                return;
            }
            l.onProgress(STATUS_FINISH, (signal == null || ScanControl.STATE_CANCELLED != signal.getState()) ? 0 : 1, 0, null);
            clearListener();
            this.finished = true;
        }
    }

    private void clearListener() {
        this.listener = null;
    }

    /**
     * With more than 2 CPUs the count is multiplied by one and a half, so 4 gives 6 and 3 gives 4
     * by integer division. Otherwise it doubles, so 2 gives 4 and 1 gives 2.
     */
    private int getThreadCount() {
        int n = com.alterel.common.DeviceUtils.getCpuCount();
        if (n > 2) {
            n += n / 2;
        } else {
            n *= 2;
        }
        return n;
    }

    public void setCheckSourceDir(boolean check) {
        this.checkSourceDir = check;
    }

    @Override
    public String getName() {
        return "SysCacheScanTask";
    }
}
