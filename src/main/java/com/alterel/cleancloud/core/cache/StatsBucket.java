/*
 * Collects per-stage query counters from any thread, then report turns them into one key=value
 * line and clears them. Every mutator and report share the object's lock, so a report never sees a
 * half-applied addMatchCounts, and counts added after a report start again from zero.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.core.stats.CacheQueryState;
import com.alterel.cleancloud.core.stats.CacheStatus;

/**
 * Counters of one query stage (its type number names it in the report), reported as "k=v&..."
 * through CleanCloudEnvironment.setValue and then cleared. Match counts split the answers by
 * source: wrongs (high-frequency data), unknowns (local store), sniffers (network), knowns (all).
 */
public class StatsBucket {
    /**
     * Every bucket, whatever its type, hands its line to setValue under this one key.
     */
    static final String REPORT_NAME = "cm_cleancloud_querystat";

    private final CleanCloudEnvironment config;
    private final int type;
    /**
     * Both snapshots are optional: report writes their keys only when they are set, and reset
     * drops them, so each reporting period must set them again.
     */
    private CacheQueryState queryState;
    private CacheStatus cacheStatus;
    private int wrongs;
    private int unknowns;
    private int sniffers;
    private int knowns;
    private int results;

    public StatsBucket(CleanCloudEnvironment config, int type) {
        this.config = config;
        this.type = type;
    }

    public synchronized void reset() {
        queryState = null;
        cacheStatus = null;
        wrongs = 0;
        unknowns = 0;
        sniffers = 0;
        knowns = 0;
        results = 0;
    }

    public synchronized void setQueryState(CacheQueryState state) {
        this.queryState = state;
    }

    public synchronized void setCacheStatus(CacheStatus status) {
        this.cacheStatus = status;
    }

    /**
     * Adds to the running totals instead of replacing them, so several calls before one report sum
     * up; e.g. (1,0,2,3) then (0,1,0,1) give wrongs=1, unknowns=1, sniffers=2, knowns=4.
     */
    public synchronized void addMatchCounts(int wrongs, int unknowns, int sniffers, int knowns) {
        this.wrongs += wrongs;
        this.unknowns += unknowns;
        this.sniffers += sniffers;
        this.knowns += knowns;
    }

    public synchronized void addResultCount(int count) {
        this.results += count;
    }

    public synchronized void report() {
        StringBuilder data = new StringBuilder();
        data.append("type=").append(type);
        data.append("&knowns=").append(knowns);
        data.append("&sniffers=").append(sniffers);
        data.append("&wrongs=").append(wrongs);
        data.append("&unknowns=").append(unknowns);
        data.append("&results=").append(results);
        if (cacheStatus != null) {
            data.append("&queries=").append(cacheStatus.queryCount);
            data.append("&items=").append(cacheStatus.itemCount);
            data.append("&hits=").append(cacheStatus.hitCount);
            data.append("&misses=").append(cacheStatus.missCount);
        }
        if (queryState != null) {
            data.append("&netqueries=").append(queryState.netQueryCount);
            data.append("&netfailed=").append(queryState.failedQueryCount);
            data.append("&nettime=").append(queryState.totalTimeMs);
        }
        // Clearing right after handing the line over makes each report cover only what was counted
        // since the previous one.
        config.setValue(REPORT_NAME, data.toString());
        reset();
    }
}
