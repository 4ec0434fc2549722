/*
 * The scanner reports progress and result batches through it, and polls it to learn whether to
 * stop.
 */
package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Callback given to CloudScanner.startScan for progress, result batches and cancellation.
 */
public interface CacheScanCallback
{
	void onProgress(int progress);
	void onResults(int code, Collection results, boolean finished);
	boolean isCancelled();
}
