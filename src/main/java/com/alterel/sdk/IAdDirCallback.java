package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for directory entries; each method maps to one Binder transaction code in the stub.
 */
public interface IAdDirCallback extends IInterface {
    void onDirectoryEntry(String path, String packageName)
            throws RemoteException;

    boolean hasEntry(String path, int flag) throws RemoteException;

    void onProgress(int percent) throws RemoteException;

    void onFinished() throws RemoteException;
}
