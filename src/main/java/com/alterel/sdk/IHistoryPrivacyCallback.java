package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for history privacy items. Each method maps to one transaction code in the stub.
 */
public interface IHistoryPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    void onHistoryItem(int type, String title, String url, int count,
            String pr, String visible) throws RemoteException;

    void onFinished() throws RemoteException;
}
