package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Update callback with two calls, status and update info. It has no progress or finish methods.
 */
public interface ICmSdkUpdateCallback extends IInterface {
    void onUpdateInfo(int status, long version, String info)
            throws RemoteException;

    void onStatus(int status) throws RemoteException;
}
