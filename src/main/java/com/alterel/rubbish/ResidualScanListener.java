/*
 * Adapts the cloud scanner's callbacks to RubbishFileScanTask for one storage root, carrying the
 * root and its external-storage flag into each batch.
 */
package com.alterel.rubbish;

import com.alterel.cleancloud.ScanCallback;

import java.util.Collection;

/**
 * Receives the cloud residual query's answers for one storage root and hands them back to the
 * owning scan task; the query polls isStopped to end early.
 */
class ResidualScanListener implements ScanCallback {
    final RubbishFileScanTask owner;
    private final ScanControl ctrl;
    private final String rootPath;
    private final boolean isExternalStorage;

    ResidualScanListener(RubbishFileScanTask owner, ScanControl ctrl, String rootPath, boolean isExternalStorage) {
        this.owner = owner;
        this.ctrl = ctrl;
        this.rootPath = rootPath;
        this.isExternalStorage = isExternalStorage;
    }

    /**
     * Step notices are ignored.
     */
    @Override
    public void onStep(int step) {
    }

    @Override
    public void onFound(int step, Collection items, int count) {
        owner.reportFound(items);
    }

    @Override
    public void onFoundBatch(int step, Collection items, boolean done) {
        owner.processCloudResults(items, rootPath, ctrl, isExternalStorage);
    }

    @Override
    public boolean isStopped() {
        // With no ScanControl the query is never told to stop.
        return ctrl != null && ctrl.isStopped();
    }
}
