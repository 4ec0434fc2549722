package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for cache scan items, each delivered as one Binder transaction through the stub.
 */
public interface ICacheCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    void onCacheItem(String parent, String apk, String desc,
            boolean isSystem, String pr, String apkPath)
            throws RemoteException;

    void onFinished() throws RemoteException;
}
