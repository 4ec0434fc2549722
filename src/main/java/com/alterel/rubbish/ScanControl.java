/*
 * Handle for a running scan: state constants, callback attachment, progress reporting and a stop
 * query.
 */
package com.alterel.rubbish;

public interface ScanControl {
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_CANCELLED = 2;
	public static final int STATE_DONE = 3;
	int attach(ScanCallback callback);
	void setProgress(int progress);
	boolean isStopped();
	int getState();
}
