/*
 * Plain mutable counters for one request channel: items, queries and each class of failure, plus
 * elapsed milliseconds and bytes sent and received. There is no locking, so writers must
 * coordinate among themselves.
 */
package com.alterel.cleancloud.core.stats;

/**
 * Network counters of one request channel, filled by NetQueryStatistics and CloudRequestBase.
 */
public class CacheQueryState {
    public int itemCount;
    public int netQueryCount;
    public int queryCount;
    public int parseErrorCount;
    public int ioErrorCount;
    public int connectionErrorCount;
    public int timeoutErrorCount;
    public int httpErrorCount;
    public int notFoundCount;
    public int errorCount;
    public int collectedErrorCount;
    public int failedQueryCount;
    public int failedAtEndCount;
    public long totalTimeMs;
    public long uploadBytes;
    public long downloadBytes;
}
