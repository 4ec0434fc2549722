package com.alterel.filter;

/**
 * The user ignore list (FilterManager) under the name the cache rule scan uses; getInstance and
 * isFiltered are FilterManager's.
 */
public final class ScanItemFilter extends FilterManager {

    private ScanItemFilter() {
    }
}
