/*
 * Six abstract methods with no defaults, so every implementation must supply all of them,
 * including those its own cleaner never calls.
 */
package com.alterel.scan.callback;

/**
 * Progress of a deletion run: the SMS cleaner reports onStart/onDelete, the call-log cleaner
 * onCleanStart/onCleanProgress/onCleanFinish, and both tasks end with onComplete.
 */
public interface CleanProgressListener {
	void onStart(int total);

	void onDelete(int id, int count);

	void onCleanStart(int total);

	void onCleanProgress(String number, int count);

	void onCleanFinish();

	void onComplete();
}
