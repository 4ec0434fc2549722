/*
 * Single callback giving the scan result together with the item it concerns.
 */
package com.alterel.privacy.scanner;

import com.alterel.privacy.scanitem.AppDataItem;

/**
 * Receives the one result an AppDataScanTask gives for its item.
 */
public interface ScanCallback {
	void onResult(ScanResult result, AppDataItem item);
}
