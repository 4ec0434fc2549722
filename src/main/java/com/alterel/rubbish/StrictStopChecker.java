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
        // Needs a non-null ScanControl; with null, the first poll throws.
        return stopChecker.isStopped();
    }
}
