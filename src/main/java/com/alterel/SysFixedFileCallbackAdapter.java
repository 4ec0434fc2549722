/*
 * Turns scan progress events into calls on a system-file callback, one callback method per
 * progress code. A RemoteException from the callback is printed and dropped, and a true answer to
 * onCheck cancels the scan through the cancel controller.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.rubbish.ProgressListener;
import com.alterel.rubbish.ScanHolder;
import com.alterel.sdk.ISysFixedFileCallback;
import com.drarivik.cleaner.bean.AppCacheJunkInfo;

public class SysFixedFileCallbackAdapter implements ProgressListener {

    private ISysFixedFileCallback callback;
    private ScanHolder cancelController;
    /**
     * Counts non-null code 2 paths; onCheck gets this running count, starting at 1.
     */
    private int eventCount = 0;

    public SysFixedFileCallbackAdapter( ISysFixedFileCallback callback, ScanHolder cancelController ) {

        this.callback = callback;
        this.cancelController = cancelController;
    }

    @Override
    public void onProgress(int progress, int total, int count, Object obj) {

        // Codes other than 1, 2, 3 and 6 fall through with no call.
        switch ( progress ) {
            case 1:
                try {
                    callback.onFinished();
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 2:
                // A null path is skipped without advancing eventCount, so the count matches the
                // paths actually checked.
                if (obj != null) {
                    String path = (String)obj;
                    eventCount++;
                    try {
                        if (true == callback.onCheck(path, eventCount)) {
                            cancelController.cancel();
                        }
                    } catch( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:

                if (obj != null) {
                    AppCacheJunkInfo cmAppCache = (AppCacheJunkInfo)obj;

                    try {
                        // Sends the item's label, not its package name, with its item name and
                        // size.
                        callback.onFileFixed(
                                cmAppCache.getLabel(),
                                cmAppCache.getItemName(),
                                cmAppCache.getSize() );
                    } catch ( RemoteException e ) {
                        e.printStackTrace();
                    }
                }
                break;

            case 6:
                try {
                    // Passes total, not count, as the progress value.
                    callback.onProgress( total );
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
