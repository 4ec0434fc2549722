package com.alterel.common;

/**
 * DatabaseState under the name the cache rule scan uses: the cache rule database can be opened
 * once the update subsystem has installed the data files.
 */
public final class CacheDbState {

    private CacheDbState() {
    }

    public static boolean isReady(boolean wait) {
        return DatabaseState.isAvailable(wait);
    }
}
