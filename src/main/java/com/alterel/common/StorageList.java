package com.alterel.common;

/**
 * StorageUtils under the name the junk scan uses for the secondary volumes.
 */
public final class StorageList extends StorageUtils {
}
