/*
 * Reports whether the update data is installed, optionally waiting first until the update
 * subsystem is ready.
 */
package com.alterel.common;

import com.ixvatra.security.update.UpdateConstants;
import com.ixvatra.security.update.UpdateManager;

/**
 * Whether the data files the update subsystem installs (the cleaner rule databases) are in place.
 * ResidualConfig and FeatureSwitch ask the same question under their own names.
 */
public final class DatabaseState {

    private DatabaseState() {
    }

    /**
     * True once UpdateManager has finished installing the data files. With wait set, blocks until
     * then first.
     */
    public static boolean isAvailable(boolean wait) {
        // Without wait, the answer can be false only because installation is still running; a
        // caller that needs the data passes true.
        if (wait) {
            UpdateConstants.waitForUpdateReady();
        }
        return UpdateManager.getInstance().isReady();
    }
}
