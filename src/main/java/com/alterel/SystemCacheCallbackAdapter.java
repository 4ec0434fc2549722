/*
 * Turns scan progress events into calls on a system-cache callback, one callback method per
 * progress code. A RemoteException from the callback is printed and dropped, and a true answer to
 * onCheck cancels the scan.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.rubbish.ProgressListener;
import com.alterel.rubbish.ScanHolder;
import com.alterel.sdk.ISystemCacheCallback;
import com.drarivik.cleaner.bean.AppCacheJunkInfo;

public class SystemCacheCallbackAdapter implements ProgressListener {

    private ISystemCacheCallback callback;
    private ScanHolder cancelController;
    /**
     * Counts every code 2 event, null paths included, and is passed to onCheck as a count starting
     * at 1.
     */
    private int eventCount = 0;

    public SystemCacheCallbackAdapter( ISystemCacheCallback callback, ScanHolder cancelController ) {

        this.callback = callback;
        this.cancelController = cancelController;
    }

    @Override
    public void onProgress(int progress, int total, int count, Object obj) {

        // Only codes 1 to 4 are handled; any other code makes no call.
        switch ( progress ) {
            case 1:
                try {
                    callback.onFinished();
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 2:
                String path = (String)obj;
                eventCount++;
                try {
                    if (true == callback.onCheck(path, eventCount)) {
                        cancelController.cancel();
                    }
                } catch( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 3:

                AppCacheJunkInfo cacheItem = (AppCacheJunkInfo)obj;
                try {
                    // Items of size zero or less are not reported; for example a cache entry of
                    // size 0 produces no onFileFixed call.
                    if ( cacheItem.getSize() > 0) {
                        callback.onFileFixed( cacheItem.getPackageName(), cacheItem.getItemName(), cacheItem.getSize() );
                    }
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    // Passes total as the progress value.
                    callback.onProgress( total );
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
