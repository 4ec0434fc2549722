/*
 * Reads the primary external storage state afresh on each call, with no caching.
 */
package com.alterel.device;

import android.os.Environment;

/**
 * State of the primary external storage.
 */
public final class StorageState {

    private StorageState() {
    }

    /**
     * True when the external storage is mounted; unless writable is asked for, a read-only mount
     * counts too.
     */
    public static boolean isAvailable(boolean writable) {
        String state = Environment.getExternalStorageState();
        // For example, a read-only mount gives true for isAvailable(false) and false for
        // isAvailable(true); states such as removed give false either way.
        return Environment.MEDIA_MOUNTED.equals(state)
                || (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }
}
