/*
 * One callback, finish, with no arguments or result.
 */
package com.alterel.privacy.cleaner.mode;

/**
 * Something a CleanerEventListener can tell to finish; every cleaner registers itself as one.
 */
public interface ScanObserver {
	void finish();
}
