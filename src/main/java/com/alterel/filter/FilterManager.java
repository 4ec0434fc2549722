/*
 * Keeps a map from category to a set of ids in one shared instance. add and isFiltered lock on
 * that instance, so concurrent callers see each other's changes.
 */
package com.alterel.filter;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The user's ignore list: (category, id) pairs the client asked to hide, such as ("cc_r", residual
 * rule id), ("cc_c", cloud cache sign id) or ("cache1"/"cache2", cache rule row _id). The bound
 * client fills it through IKSCleaner.addEntry; it is held in memory for the life of the process.
 */
public class FilterManager {

    private static final FilterManager instance = new FilterManager();

    /** Ids on the list, by category. */
    private final HashMap<String, HashSet<String>> entries = new HashMap<String, HashSet<String>>();

    /**
     * Package-private, so code outside the package goes through getInstance; nothing is saved
     * beyond memory.
     */
    FilterManager() {
    }

    public static FilterManager getInstance() {
        return instance;
    }

    /**
     * Puts (category, id) on the list; its items are hidden from then on.
     */
    public synchronized void add(String category, String id) {
        HashSet<String> ids = entries.get(category);
        if (ids == null) {
            // A category's set is created with its first id; adding the same pair twice still
            // leaves one entry.
            ids = new HashSet<String>();
            entries.put(category, ids);
        }
        ids.add(id);
    }

    /**
     * True when (category, id) is on the list, meaning the item is to be hidden. The same id in
     * another category does not count.
     */
    public synchronized boolean isFiltered(String category, String id) {
        HashSet<String> ids = entries.get(category);
        // An unknown category gives false without creating a set.
        return ids != null && ids.contains(id);
    }
}
