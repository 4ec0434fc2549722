/*
 * Turns scan progress events into calls on a residual-file callback. The progress code picks the
 * callback method, a RemoteException from the callback is printed and dropped, and a path check
 * can stop the scan through the cancel controller.
 */
package com.alterel;

import android.os.RemoteException;

import com.alterel.rubbish.ProgressListener;
import com.alterel.rubbish.ScanHolder;
import com.alterel.sdk.IResidualCallback;
import com.drarivik.cleaner.bean.MediaJunkInfo;

public class ResidualCallbackAdapter implements
        ProgressListener
{
    private IResidualCallback callback;
    private ScanHolder cancelController;
    /**
     * Counts code 1 events, so shouldSkip receives a running count that starts at 1.
     */
    private int eventCount = 0;

    // This constructor keeps neither the callback nor a cancel controller
    public ResidualCallbackAdapter(IResidualCallback callback)
    {
    }

    public ResidualCallbackAdapter(IResidualCallback callback, ScanHolder cancelController)
    {
        this.callback = callback;
        this.cancelController = cancelController;
    }

    @Override
    public void onProgress(int progress, int total, int count, Object obj)
    {
        // Unlisted codes are ignored; total is never read, and count is used only by code 4.
        switch (progress) {
        case 2:
            try {
                callback.onComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        case 6:
        {
            // obj must be a MediaJunkInfo here; the size goes to the callback as a decimal string.
            MediaJunkInfo residualInfo = (MediaJunkInfo)obj;
            try {
                callback.onResidualFound(residualInfo.getPath(), residualInfo.getTitle(), residualInfo.isVisible(), String.valueOf(residualInfo.getSize()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
            break;
        case 1:
            String path = (String)obj;
            eventCount++;
            try {
                // A true answer cancels the scan via ScanHolder.cancel.
                if (true == callback.shouldSkip(path, eventCount)) {
                    cancelController.cancel();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        case 4:
            try {
                callback.onProgress(count);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

}
