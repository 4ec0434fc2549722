/*
 * Hands out database handles on one data file whose name is fixed at construction. The static
 * instance uses the cleaner rules file, and CacheDbManager reuses the class for another file.
 * acquireDatabase opens a fresh handle on every call, while getConfig caches one handle and
 * reopens it whenever the installed file's path or modification time changes.
 */
package com.drarivik.cleaner.db;

import com.alterel.util.CleanerDatabase;
import com.ixvatra.security.update.UpdateConstants;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;

/**
 * Opens handles on one bundled data file that the update subsystem installs; this instance serves
 * the cleaner rules file (tables syscache, privacy_new, searchhistory).
 */
public class CleanerConfigManager {
    private static final CleanerConfigManager sInstance =
            new CleanerConfigManager(UpdateConstants.CLEARPATH_OTHER_DB);
    private final String fileName;
    private CleanerDatabase config;
    /** Path and time of the file that config was opened on. */
    private String configVersion;

    CleanerConfigManager(String fileName) {
        this.fileName = fileName;
    }

    public static CleanerConfigManager getInstance() {
        return sInstance;
    }

    /**
     * A new read-only handle, or null while the data file is not installed.
     */
    public CleanerDatabase acquireDatabase() {
        return CleanerDatabase.open(fileName);
    }

    public void releaseDatabase(CleanerDatabase db) {
        db.release();
    }

    /**
     * The privacy cleaners' call: one handle that every request shares, opened again once an
     * update has replaced the data file.
     */
    public synchronized CleanerDatabase getConfig() {
        File file = new File(DataUpdateManager.getInstance().getFilePath(fileName));
        // The key joins path and lastModified, for example "path@0" while the file is missing. Any
        // replacement by an update changes the time, which forces a reopen.
        String version = file.getPath() + "@" + file.lastModified();
        if (config == null || !version.equals(configVersion)) {
            // A null from acquireDatabase is cached along with the version, so getConfig keeps
            // returning null until the file's path or time changes.
            config = acquireDatabase();
            configVersion = version;
        }
        return config;
    }
}
