/*
 * Turns the update controller's listener calls into remote calls on one client callback, so each
 * step of a data update reaches the client process as a single binder call.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.sdk.ICmSdkUpdateCallback;
import com.ixvatra.security.update.controller.UpdateController;
import com.ixvatra.security.update.controller.UpdateListener;

/**
 * Passes the data update steps to the client's ICmSdkUpdateCallback: the check result as
 * onUpdateInfo(code, size, version), the other steps as onStatus (EVENT_START, then
 * EVENT_DOWNLOAD_DONE, then the result: 0 done, 4 failed).
 */
public class UpdateCallbackAdapter implements UpdateListener {
    private final ICmSdkUpdateCallback callback;

    public UpdateCallbackAdapter(ICmSdkUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        status(UpdateController.EVENT_START);
    }

    @Override
    public void onError(int errorCode, long totalSize, String version) {
        try {
            // A RemoteException, as when the client process has died, is only printed, so the
            // controller carries on with the update either way.
            callback.onUpdateInfo(errorCode, totalSize, version);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadFinished() {
        status(UpdateController.EVENT_DOWNLOAD_DONE);
    }

    @Override
    public void onResult(int result) {
        status(result);
    }

    /**
     * Shared by the status steps; onResult passes its code straight through, so the 0 and 4
     * results reach the client unchanged.
     */
    private void status(int code) {
        try {
            callback.onStatus(code);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
