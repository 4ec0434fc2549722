package com.alterel.filter;

/**
 * The user ignore list (FilterManager) under the name and call the clean cloud environment uses.
 * Despite the name, isAllowed answers "is this (feature, id) on the ignore list": CacheManager
 * skips an item when it returns true.
 */
public final class CloudFilter {

    private static final CloudFilter instance = new CloudFilter();

    private CloudFilter() {
    }

    public static CloudFilter getInstance() {
        return instance;
    }

    /** True when the item is on the user's ignore list and is to be hidden. */
    public boolean isAllowed(String feature, String dataSet) {
        return FilterManager.getInstance().isFiltered(feature, dataSet);
    }
}
