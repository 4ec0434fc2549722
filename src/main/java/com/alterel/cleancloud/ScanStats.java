/*
 * Plain mutable record with no logic: the engine fills its fields and the report reads them, so
 * every count starts at zero and results starts as null.
 */
package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Statistics snapshot of the residual cloud database: network channel counts (cloud*), task queue
 * counts (cache*), and the totals the scan report reads.
 */
public class ScanStats {
    public Collection results;
    public long localQueryUseTime;
    public long netQueryTime;
    public long endTime;
    public int netQueryCount;
    public int netQueryFailedCount;
    public int totalQueryCount;
    public int netTotalCount;
    public boolean hasCloudResult;
    public int totalPostSize;
    public int totalResponseSize;

    /**
     * The cloud group counts network queries by outcome; the cache group counts local lookups,
     * split into hits and misses.
     */
    public int cloudItemCount;
    public int cloudQueryCount;
    public int cloudSuccessCount;
    public int cloudFailureCount;
    public int cloudTimeoutCount;
    public int cacheItemCount;
    public int cacheLookupCount;
    public int cacheQueryCount;
    public int cacheHitCount;
    public int cacheMissCount;
}
