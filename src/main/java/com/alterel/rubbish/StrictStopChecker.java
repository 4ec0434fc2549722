/*
 * Wraps a ScanControl as IProgressCtrl exactly like ScanStopChecker; isStop is true only when the
 * control exists and reports stopped.
 */
package com.alterel.rubbish;

import com.alterel.util.IProgressCtrl;

class StrictStopChecker implements IProgressCtrl {
    final RubbishFileScanTask owner;
    final ScanControl stopChecker;
    StrictStopChecker(RubbishFileScanTask task, ScanControl ctrl) {
        owner = task;
        stopChecker = ctrl;
    }

    @Override
    public boolean isStop() {
        return stopChecker != null && stopChecker.isStopped();
    }
}
