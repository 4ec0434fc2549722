/*
 * Implemented by ScanTimeoutControl and polled by FileSizeCalculator and by TimedQueryHelper's
 * watchdog.
 */
package com.alterel.util;

/**
 * Stop control polled by long-running walks and queries (size walks, timed queries). Once
 * isStop() answers true, the work returns with what it has so far.
 */
public interface IProgressCtrl {
    boolean isStop();
}
