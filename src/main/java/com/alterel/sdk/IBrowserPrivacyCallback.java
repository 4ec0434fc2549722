package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for browser privacy items; each method corresponds to one stub transaction code.
 */
public interface IBrowserPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    void onBrowserItem(int type, String title, String url, int count,
            String pr) throws RemoteException;

    void onFinished() throws RemoteException;
}
