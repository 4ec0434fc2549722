package com.alterel;

import android.os.RemoteException;

import com.alterel.sdk.ICmSdkUpdateCallback;
import com.ixvatra.security.update.controller.UpdateListener;

/**
 * Passes the data update steps to the client's ICmSdkUpdateCallback: the check result as
 * onUpdateInfo(code, size, version), the other steps as onStatus (STATUS_START, then
 * STATUS_DOWNLOADED, then the result: 0 done, 4 failed).
 */
public class UpdateCallbackAdapter implements UpdateListener {
    public static final int STATUS_START = 1;
    public static final int STATUS_DOWNLOADED = 3;

    private final ICmSdkUpdateCallback callback;

    public UpdateCallbackAdapter(ICmSdkUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        status(STATUS_START);
    }

    @Override
    public void onError(int errorCode, long totalSize, String version) {
        try {
            callback.onUpdateInfo(errorCode, totalSize, version);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFinished() {
        status(STATUS_DOWNLOADED);
    }

    @Override
    public void onResult(int result) {
        status(result);
    }

    private void status(int code) {
        try {
            callback.onStatus(code);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
