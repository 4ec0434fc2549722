/*
 * Lifecycle callbacks for a scan: start, found size, pause, resume, finish.
 */
package com.alterel.rubbish;

public interface ScanCallback {
    void onStart();

    void onSizeFound(long cachesize);

    void onPause();

    void onResume();

    void onFinish();
}
