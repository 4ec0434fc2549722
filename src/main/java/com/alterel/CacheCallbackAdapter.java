/*
 * onProgress switches on the progress code and ignores codes other than 1, 2, 3 and 6. obj carries
 * a package name for code 2 and an AppCacheJunkInfo for code 3, and only code 6 reads total. Each
 * RemoteException is printed and the scan carries on.
 */
package com.alterel;

import android.content.pm.ApplicationInfo;
import android.os.RemoteException;

import com.alterel.rubbish.ProgressListener;
import com.alterel.rubbish.ScanHolder;
import com.alterel.sdk.ICacheCallback;
import com.drarivik.cleaner.bean.AppCacheJunkInfo;

/**
 * Relays CacheScanTask events to an ICacheCallback: 1 finished, 2 a package, 3 a cache item and
 * 6 the package count.
 */
public class CacheCallbackAdapter implements ProgressListener {

    private ICacheCallback callback;
    private ScanHolder cancelController;
    /**
     * Numbers the code-2 package events from 1 for hasEntry.
     */
    private int eventCount = 0;

    public CacheCallbackAdapter( ICacheCallback callback, ScanHolder cancelController ) {

        this.callback = callback;
        this.cancelController = cancelController;
    }

    @Override
    public void onProgress(int progress, int total, int count, Object obj) {

        switch ( progress ) {
            case 1:
                try {
                    callback.onFinished();
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 2:
                eventCount++;
                try {
                    // A true answer cancels the whole scan through the ScanHolder.
                    if (callback.hasEntry((String) obj, eventCount)) {
                        cancelController.cancel();
                    }
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 3:
                // The item's ApplicationInfo must be set, since its flags and source path are read
                // without a null check.
                AppCacheJunkInfo item = (AppCacheJunkInfo) obj;
                ApplicationInfo app = item.getAppInfo();
                try {
                    callback.onCacheItem(item.getItemName(), item.getLabel(), item.getPackageName(),
                            (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0, item.getDescription(), app.sourceDir);
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    // Only total is forwarded. count and obj are ignored for this code.
                    callback.onProgress( total );
                } catch ( RemoteException e ) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
