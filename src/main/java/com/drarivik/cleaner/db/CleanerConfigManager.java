package com.drarivik.cleaner.db;

import com.alterel.util.CleanerConfig;
import com.ixvatra.security.update.UpdateConstants;

/**
 * Opens handles on one bundled data file that the update subsystem installs; this instance serves
 * the cleaner rules file (tables syscache, privacy_new, searchhistory).
 */
public class CleanerConfigManager {
    private static final CleanerConfigManager sInstance =
            new CleanerConfigManager(UpdateConstants.CLEARPATH_OTHER_DB);
    private final String fileName;

    CleanerConfigManager(String fileName) {
        this.fileName = fileName;
    }

    public static CleanerConfigManager getInstance() {
        return sInstance;
    }

    /**
     * A new read-only handle, or null while the data file is not installed.
     */
    public CleanerConfig acquireDatabase() {
        return CleanerConfig.open(fileName);
    }

    public void releaseDatabase(CleanerConfig db) {
        db.release();
    }

    /**
     * The privacy cleaners' call: a handle they keep for the life of their manager.
     */
    public CleanerConfig getConfig() {
        return acquireDatabase();
    }
}
