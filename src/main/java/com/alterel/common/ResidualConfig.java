/*
 * Forwards to DatabaseState.isAvailable, so both always give the same answer for the same wait
 * flag.
 */
package com.alterel.common;

/**
 * DatabaseState under the name the residual file scan uses: residual scanning runs once the update
 * subsystem has installed the data files.
 */
public final class ResidualConfig {

    private ResidualConfig() {
    }

    public static boolean isEnabled(boolean wait) {
        return DatabaseState.isAvailable(wait);
    }
}
