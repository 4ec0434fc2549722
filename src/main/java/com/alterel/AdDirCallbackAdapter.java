/*
 * Each isSkipped call numbers the folder with a running count that starts at 1 and returns the
 * client's answer. A RemoteException on any call is printed, and the search continues with that
 * folder not skipped. onProgressPath and onProgressStep send nothing to the client.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.rubbish.ScanTaskListener;
import com.alterel.sdk.IAdDirCallback;

/**
 * Relays the empty-folder search (RubbishFileScanTask.collectEmptyFolders) to an IAdDirCallback:
 * the client's hasEntry answer skips a folder, each folder found goes out with its folder count,
 * and progress totals go out as onProgress. The caller sends onFinished when the search returns.
 */
public class AdDirCallbackAdapter implements ScanTaskListener {

    private IAdDirCallback callback;
    /**
     * Counts isSkipped calls only. A new adapter per search restarts the numbering at 1.
     */
    private int eventCount = 0;

    public AdDirCallbackAdapter( IAdDirCallback callback ) {

        this.callback = callback;
    }

    @Override
    public boolean isSkipped(String path) {
        eventCount++;
        try {
            return callback.hasEntry(path, eventCount);
        } catch ( RemoteException e ) {
            e.printStackTrace();
        }
        // A failed hasEntry call means the folder is searched.
        return false;
    }

    @Override
    public void onFolderFound(String path, int count) {
        try {
            // The folder count is sent as its decimal string.
            callback.onDirectoryEntry(path, String.valueOf(count));
        } catch ( RemoteException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressPath(String path) {
    }

    @Override
    public void setProgressTotal(int total) {
        try {
            callback.onProgress(total);
        } catch ( RemoteException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressStep() {
    }
}
