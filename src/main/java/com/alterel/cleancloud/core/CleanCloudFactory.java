/*
 * Static registry for the cloud engines: callers set the environment first, then fetch the
 * residual database and the cache scanner, each built on first request with the environment
 * current at that moment. Every method locks on the class, so building, lookup and reset never
 * interleave.
 */
package com.alterel.cleancloud.core;

import com.alterel.cleancloud.CleanCloud;
import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudDatabase;
import com.alterel.cleancloud.CloudScanner;
import com.alterel.cleancloud.core.cache.CacheManager;
import com.alterel.cleancloud.core.residual.ResidualCloudQueryImpl;

/**
 * Holds the cloud environment and builds, on first use, the two shared engines: the residual
 * database (ResidualCloudQueryImpl) and the package-cache scanner (CacheManager).
 */
public class CleanCloudFactory {
    private static CleanCloudEnvironment environment;
    private static CloudDatabase database;
    private static CloudScanner cacheScanner;

    public static synchronized void setEnvironment(CleanCloudEnvironment env) {
        // Engines already built keep the environment they were made with; only after reset do
        // getDatabase and getCacheScanner build with the new one.
        environment = env;
    }

    public static synchronized CleanCloudEnvironment getEnvironment() {
        return environment;
    }

    public static synchronized CloudDatabase getDatabase() {
        if (database == null) {
            database = new ResidualCloudQueryImpl(CleanCloud.getContext(), environment);
        }
        return database;
    }

    public static synchronized CloudScanner getCacheScanner() {
        if (cacheScanner == null) {
            cacheScanner = new CacheManager(CleanCloud.getContext(), environment);
        }
        return cacheScanner;
    }

    /**
     * Shuts both engines down and drops them, with the core's local-store connection; the next
     * call builds them anew.
     */
    public static synchronized void reset() {
        // Each engine is shut down before its field is cleared, and callers still holding the old
        // object keep that shut-down instance.
        if (database != null) {
            database.clearCache();
            database = null;
        }
        if (cacheScanner != null) {
            cacheScanner.stop();
            cacheScanner = null;
        }
        CleanCloudCore.getInstance().reset();
    }
}
