/*
 * Process-wide singleton that gives the engines the current language from the factory's
 * environment and one lazily opened connection to the residual local store; reset closes that
 * connection, so the next getDbOpener opens a new one.
 */
package com.alterel.cleancloud.core;

import com.alterel.cleancloud.CleanCloud;
import com.alterel.cleancloud.core.base.DbProvider;
import com.alterel.cleancloud.core.residual.ResidualLocalQuery;

/**
 * Shared state of the cloud engines: the cloud language and the connection to the residual local
 * store.
 */
public class CleanCloudCore {
    private static CleanCloudCore instance;
    private DbProvider dbOpener;

    public static synchronized CleanCloudCore getInstance() {
        if (instance == null) {
            instance = new CleanCloudCore();
        }
        return instance;
    }

    public String getLanguage() {
        // The environment is read on each call, so a new environment set on the factory changes
        // the language at once.
        return CleanCloudFactory.getEnvironment().getLanguage();
    }

    public synchronized DbProvider getDbOpener() {
        if (dbOpener == null) {
            dbOpener = new ResidualLocalQuery.StoreConnection(CleanCloud.getContext());
        }
        return dbOpener;
    }

    synchronized void reset() {
        if (dbOpener != null) {
            dbOpener.close();
            dbOpener = null;
        }
    }
}
