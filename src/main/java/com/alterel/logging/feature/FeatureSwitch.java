/*
 * Delegates to DatabaseState to report whether the rule data files are installed, either at once
 * or after waiting for them.
 */
package com.alterel.logging.feature;

import com.alterel.common.DatabaseState;

/**
 * Switch for the parts that read the cleaner rule databases (cleaner config, junk folder scan): on
 * once the update subsystem has installed the data files, as DatabaseState tells.
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    /** With wait set, blocks until the data files are in place. */
    public static boolean isEnabled(boolean wait) {
        return DatabaseState.isAvailable(wait);
    }

    /**
     * Never blocks: returns the current state.
     */
    public static boolean isEnabled() {
        return isEnabled(false);
    }
}
