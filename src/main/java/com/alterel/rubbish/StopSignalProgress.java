/*
 * Lets progress-controlled work poll the scan's stop signal, which must be non-null because isStop
 * dereferences it directly.
 */
package com.alterel.rubbish;

import com.alterel.util.IProgressCtrl;

class StopSignalProgress implements IProgressCtrl {
    final CacheScanTask scanner;
    final ScanControl stopSignal;

    StopSignalProgress(CacheScanTask scanner, ScanControl stopSignal) {
        this.scanner = scanner;
        this.stopSignal = stopSignal;
    }

    @Override
    public boolean isStop() {
        return stopSignal.isStopped();
    }
}
