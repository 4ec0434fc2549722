/*
 * Immutable description of one temp-file folder for RubbishFileScanTask, tied to the owning task;
 * the unknown flag is stored as given.
 */
package com.alterel.rubbish;

/**
 * One temp-file folder to scan: path relative to external storage, the string resource of its
 * title, and whether its item starts checked.
 */
class JunkDirEntry {
    final RubbishFileScanTask owner;
    final String path;
    final int nameRes;
    final boolean checked;
    final boolean unknown;

    JunkDirEntry(RubbishFileScanTask owner, String path, int nameRes, boolean checked, boolean unknown) {
        this.owner = owner;
        this.path = path;
        this.nameRes = nameRes;
        this.checked = checked;
        this.unknown = unknown;
    }
}
