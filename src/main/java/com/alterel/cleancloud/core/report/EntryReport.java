/*
 * Mutable fields are set by the caller, and build joins them into one line in a fixed key order.
 */
package com.alterel.cleancloud.core.report;

/**
 * Report line of one scanned key, built as "k=v&...".
 */
public class EntryReport {
    public int reportType;
    public int type;
    public int resultCount;
    public int itemType;
    public boolean enabled;
    public boolean flagged;
    public int scanMode;
    public int rangeStart;

    public String build() {
        // Booleans become 1 or 0, e.g. enabled and not flagged give enabled=1&flagged=0.
        return "reporttype=" + reportType
                + "&type=" + type
                + "&resultcount=" + resultCount
                + "&itemtype=" + itemType
                + "&enabled=" + (enabled ? 1 : 0)
                + "&flagged=" + (flagged ? 1 : 0)
                + "&scanmode=" + scanMode
                + "&rangestart=" + rangeStart;
    }
}
