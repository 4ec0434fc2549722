package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for app privacy scan results, sent as Binder transactions through the stub.
 */
public interface IAppPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    void onPrivacyItem(int type, String packageName, String resName,
            boolean isSystem, String pr) throws RemoteException;

    void onFinished() throws RemoteException;
}
