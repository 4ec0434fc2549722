/*
 * A single shared instance whose loadConfig returns null on every call, leaving callers with no
 * plugin database to read.
 */
package com.drarivik.cleaner.plugin;

import com.alterel.util.CleanerDatabase;

/**
 * Source of a cleaner plugin's residual config. No cleaner plugin ships with this service, so
 * there is never a plugin config and RubbishFileScanTask runs its own residual scan.
 */
public class CleanerPluginManager {
    private static final CleanerPluginManager sInstance = new CleanerPluginManager();

    public static CleanerPluginManager getInstance() {
        return sInstance;
    }

    public CleanerDatabase loadConfig() {
        return null;
    }
}
