/*
 * Plain public int counters that start at zero, with no locking, updated by whoever holds the
 * instance.
 */
package com.alterel.cleancloud.core.stats;

/**
 * Counters of a TaskQueue: queries taken, items taken, items looked up locally, items answered
 * locally (hits) and items sent to the network (misses).
 */
public class CacheStatus {
    public int queryCount;
    public int itemCount;
    public int lookupCount;
    public int hitCount;
    public int missCount;
}
