/*
 * Receives each AppDataScanTask result for AppDataCleaner. A found item gets its size and goes to
 * the listener, and its package joins the list the scan loop checks to skip further rows. The
 * owner's counters are then settled and notifyIfFinished is called.
 */
package com.alterel.privacy.cleaner;

import com.alterel.privacy.scanner.ScanCallback;
import com.alterel.privacy.scanner.ScanResult;
import com.alterel.privacy.scanitem.AppDataItem;

import java.util.ArrayList;

class AppDataScanCallback implements ScanCallback {
	final AppDataCleaner owner;
	final ArrayList results;
	
	AppDataScanCallback(AppDataCleaner cleaner, ArrayList results) {
		this.owner = cleaner;
		this.results = results;
	}
	
	@Override
	public void onResult(ScanResult result, AppDataItem item) {
		// Returns before touching the counters, so a cancelled scan relies on notifyIfFinished's
		// cancelled branch.
		if (result == null || owner.cancelled) {
			return;
		}
		
		if (result.isFound()) {
			results.add(item.getPackageName());
			item.setSize(result.getSize());
			if (owner.listener != null) {
				owner.listener.onItemFound(owner.getCleanerType(), item);
			}
		}

		synchronized (owner) {
			owner.pendingTasks--;
		}
		owner.pendingCount--;
		owner.scannedCount++;

		owner.notifyIfFinished();
	}
}
