/*
 * Plain holder of one scanned key's counts, scan mode, range and two byte flags.
 */
package com.alterel.cleancloud;

/**
 * Report record of one scanned key in ScanStatsCache; the byte flags are 1 for true.
 */
class CacheEntry {
    int type;
    int resultCount;
    int scanMode;
    int itemType;
    int rangeStart;
    int rangeEnd;
    byte enabled;
    byte flagged;
}
