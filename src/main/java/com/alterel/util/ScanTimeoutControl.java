/*
 * Combines the scan's stop flag, read on every poll, with a timeout that is read only on a sample
 * of the polls.
 */
package com.alterel.util;

import android.os.SystemClock;

import com.alterel.rubbish.ScanControl;

/**
 * Stop control for one walk: stops when the scan control is stopped or when timeoutMs have passed
 * since construction (SystemClock.uptimeMillis). isStop() looks at the clock only every
 * checkEvery polls; once timed out it stays timed out.
 */
public class ScanTimeoutControl implements IProgressCtrl {
    private final ScanControl control;
    private final long timeoutMs;
    private final int checkEvery;
    private final long startTime;
    private int polls = 0;
    private boolean timedOut = false;

    public ScanTimeoutControl(ScanControl control, long timeoutMs, int checkEvery) {
        this.control = control;
        this.timeoutMs = timeoutMs;
        this.checkEvery = checkEvery;
        this.startTime = SystemClock.uptimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isTimeout() {
        // Reads the clock on each direct call until the timeout flag is set; after that it no
        // longer looks.
        if (!timedOut && SystemClock.uptimeMillis() - startTime >= timeoutMs) {
            timedOut = true;
        }
        return timedOut;
    }

    @Override
    public boolean isStop() {
        // A stopped scan answers true at once, without waiting for the clock check.
        if (control != null && control.isStopped()) {
            return true;
        }
        // Example with checkEvery 100: polls 1 to 99 return the cached flag, and poll 100 reads
        // the clock and resets the count. A checkEvery of 0 or 1 reads the clock every time.
        if (++polls >= checkEvery) {
            polls = 0;
            return isTimeout();
        }
        return timedOut;
    }
}
