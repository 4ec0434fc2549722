package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Each method maps to a fixed transaction code in the stub, 1 to 4 in declaration order.
 */
public interface ISysFixedFileCallback extends IInterface {
    public void onProgress(int progress) throws RemoteException;

    public boolean onCheck(String name, int type) throws RemoteException;

    public void onFileFixed(String file_name, String path, long size) throws RemoteException;

    public void onFinished() throws RemoteException;
}
