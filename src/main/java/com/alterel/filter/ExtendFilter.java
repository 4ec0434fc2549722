package com.alterel.filter;

/**
 * The user ignore list (FilterManager) under the name and call the junk scan uses:
 * contains(category, id) is FilterManager.isFiltered.
 */
public final class ExtendFilter {

    private static final ExtendFilter instance = new ExtendFilter();

    private ExtendFilter() {
    }

    public static ExtendFilter getInstance() {
        return instance;
    }

    /** True when the item is on the user's ignore list and is to be hidden. */
    public boolean contains(String category, String id) {
        return FilterManager.getInstance().isFiltered(category, id);
    }
}
