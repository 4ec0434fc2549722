/*
 * Contract for the cloud rule database that scanners query. ResidualScanner calls it in this
 * order: initialize, setLanguage, setRootPath, then queryResult by name. Besides single queries,
 * it offers batch queries and scans over path collections that report through a ScanCallback or a
 * CloudScanListener. It also looks up a record by code and hash, and provides housekeeping calls
 * such as reload, upgrade, flush and clearCache.
 */
package com.alterel.cleancloud;

import java.util.Collection;

public interface CloudDatabase {

    public abstract int getPendingCount(long timeoutMs, boolean wait);

    public abstract void reload();

    public abstract void upgrade();

    public abstract boolean setLanguage(String language);

    public abstract boolean setRootPath(String path);

    public abstract boolean initialize();

    /**
     * ResidualScanner calls this with loadFile false and startTime 7000. A null return leaves that
     * scanner with no paths.
     */
    public abstract CloudQueryResult queryResult(String name, boolean loadFile, long startTime);

    public abstract boolean setItemSource(ItemSource source);

    public abstract boolean scanWithCallback(Collection paths, ScanCallback callback, boolean async, boolean deepScan);

    public abstract boolean scanWithListener(Collection paths, CloudScanListener listener, boolean asnyc, boolean deepScan);

    public abstract Collection queryBatch(Collection list, boolean loadFile, long startTime);

    public abstract CloudRecordInfo getRecord(int code, String md5);

    public abstract void clearCache();

    public abstract ScanResultItem[] queryItems(String path, boolean exactly, boolean async, String locale);

    public abstract String getRootPath();

    public abstract String getDbPath();

    public abstract ScanStats getStatistics();

    public abstract void flush();

    public abstract String getVersion();
}
