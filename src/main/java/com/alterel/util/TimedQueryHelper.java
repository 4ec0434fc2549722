/*
 * Runs one ContentResolver.query in the calling thread while a watchdog thread waits on a shared
 * lock, waking every POLL_MS to check the stop control and the deadline. If either fires first,
 * the watchdog cancels the signal, and the query's OperationCanceledException becomes a null
 * result. The finally block marks done and wakes the watchdog, so it exits without cancelling once
 * the query has returned.
 */
package com.alterel.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.SystemClock;

/**
 * ContentResolver queries that are given up when the stop control answers true or when the time
 * is up. A watchdog thread cancels the running query through a CancellationSignal.
 */
public class TimedQueryHelper {
    private static final long POLL_MS = 100L;

    private final ContentResolver resolver;

    public TimedQueryHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * @return the cursor, or null when the query was cancelled
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, final IProgressCtrl ctrl, long timeoutMs) {
        final CancellationSignal signal = new CancellationSignal();
        // A timeoutMs of 0 or less gives a deadline already past, so the watchdog cancels on its
        // first check.
        final long deadline = SystemClock.uptimeMillis() + timeoutMs;
        final Object lock = new Object();
        // done is an array so that the anonymous thread can read it. Both threads touch it only
        // while holding lock.
        final boolean[] done = new boolean[]{false};
        Thread watchdog = new Thread("TimedQueryHelper") {
            @Override
            public void run() {
                synchronized (lock) {
                    while (!done[0]) {
                        // ctrl.isStop runs on the watchdog thread, not on the caller's thread.
                        if ((ctrl != null && ctrl.isStop()) || SystemClock.uptimeMillis() >= deadline) {
                            break;
                        }
                        try {
                            // wait releases the lock, letting the finally block set done and
                            // notify without waiting out the full poll interval.
                            lock.wait(POLL_MS);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // done is true here only when the loop ended because the query finished. After
                    // a break it is still false, because the lock has been held throughout.
                    if (done[0]) {
                        return;
                    }
                }
                // The cancel runs outside the lock, so the query thread's finally block is never
                // held up by it.
                signal.cancel();
            }
        };
        watchdog.start();
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder, signal);
        } catch (OperationCanceledException e) {
            return null;
        } finally {
            synchronized (lock) {
                done[0] = true;
                lock.notifyAll();
            }
        }
    }
}
