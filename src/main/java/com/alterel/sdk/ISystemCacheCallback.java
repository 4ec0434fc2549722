package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Same method set and transaction numbering as ISysFixedFileCallback, under a separate descriptor.
 */
public interface ISystemCacheCallback extends IInterface {
    public void onProgress(int progress) throws RemoteException;

    public boolean onCheck(String name, int type) throws RemoteException;

    public void onFileFixed(String file_name, String path, long size) throws RemoteException;

    public void onFinished() throws RemoteException;
}
