package com.alterel.sdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback for call privacy results. Unlike the others it has two item methods, so onFinished uses
 * code 5.
 */
public interface ICallPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    void onCallRecord(int type, String phoneNumber, String name, int duration,
            String displayText, String date) throws RemoteException;

    void onCallItem(int type, String key, int count) throws RemoteException;

    void onFinished() throws RemoteException;
}
