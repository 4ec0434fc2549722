/*
 * Common reporting surface of a cleaner: item counts and sizes, plus a request to stop scanning.
 */
package com.alterel.privacy.cleaner.mode;

/**
 * Counts and sizes a cleaner reports about its items, and a way to stop its scan.
 */
public interface CleanerLifecycle {
	int getTotalSize();

	int getScannedCount();

	int getSelectedSize();

	int getItemCount();

	int getCleanedSize();

	void stopScan();
}
