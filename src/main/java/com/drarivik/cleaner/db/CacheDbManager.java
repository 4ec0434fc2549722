/*
 * A single shared subclass of CleanerConfigManager bound to the cache rules file name. It inherits
 * per-call handle opening and the shared, update-aware getConfig.
 */
package com.drarivik.cleaner.db;

import com.ixvatra.security.update.UpdateConstants;

/**
 * Handles on the bundled cache rules file (tables cache1 with its cache1_t_* string tables,
 * cache2 and cachew).
 */
public class CacheDbManager extends CleanerConfigManager {
    private static final CacheDbManager sInstance = new CacheDbManager();

    private CacheDbManager() {
        super(UpdateConstants.CLEARPATH_CACHE_DB);
    }

    public static CacheDbManager getInstance() {
        return sInstance;
    }
}
