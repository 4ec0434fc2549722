/*
 * Adapts a cloud cache scan to the scanner by passing each result batch, with the stop signal, to
 * onCloudResults. Progress ticks are ignored, and a null signal means the scan is never cancelled.
 */
package com.alterel.rubbish;

import java.util.Collection;

class CloudScanCallback implements com.alterel.cleancloud.CacheScanCallback {
    final CacheScanTask scanner;
	private ScanControl stopSignal;

    public CloudScanCallback(CacheScanTask scanner, ScanControl stopSignal) {
        this.scanner = scanner;
		this.stopSignal = stopSignal;
    }

    @Override
    public void onProgress(int pkgCount) {
    }

    @Override
    public void onResults(int totalCount, Collection results, boolean upgradeStage) {
        scanner.onCloudResults(results, stopSignal);
    }

    @Override
    public boolean isCancelled() {
        return (stopSignal == null) ? false : stopSignal.isStopped();
    }
}
