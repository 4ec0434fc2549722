/*
 * Shared monitor that counts query work: TaskQueue counters call increment and decrement as tasks
 * are posted and finished, and a caller blocks in getPendingCount until the count reaches zero.
 * Both decrement to zero and clear wake the waiters; clearExpired resets work that has sat
 * untouched too long.
 */
package com.alterel.cleancloud.core.base;

/**
 * Count of the query work in flight in the TaskQueues that share it. getPendingCount lets a caller
 * wait until that work is done.
 */
public class CountLimiter {
    /**
     * Work left untouched this long is taken as stale by clearExpired.
     */
    private static final long EXPIRE_MS = 120000L;

    private int count;
    private long lastChange = System.currentTimeMillis();

    synchronized void increment() {
        ++count;
        lastChange = System.currentTimeMillis();
    }

    synchronized void decrement() {
        // The floor at zero stops a decrement that comes after clear from pushing the count
        // negative.
        if (count > 0) {
            --count;
        }
        lastChange = System.currentTimeMillis();
        if (count == 0) {
            notifyAll();
        }
    }

    /**
     * With wait set, blocks until no work is in flight or timeoutMs has passed.
     *
     * @return the work still in flight
     */
    public synchronized int getPendingCount(long timeoutMs, boolean wait) {
        if (wait) {
            // The deadline is fixed up front, so each wakeup only shortens the remaining wait;
            // with 5000 ms and a wakeup after 2000 ms, left becomes about 3000.
            long deadline = System.currentTimeMillis() + timeoutMs;
            long left = timeoutMs;
            while (count > 0 && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the count at that moment is returned.
                    break;
                }
                left = deadline - System.currentTimeMillis();
            }
        }
        return count;
    }

    /**
     * Forgets all work in flight and wakes the waiters.
     */
    public synchronized void clear() {
        count = 0;
        notifyAll();
    }

    /**
     * Marks the work in flight as current again.
     */
    public synchronized void refresh() {
        lastChange = System.currentTimeMillis();
    }

    /**
     * Forgets work in flight that has not moved for EXPIRE_MS.
     */
    public synchronized void clearExpired() {
        if (count > 0 && System.currentTimeMillis() - lastChange > EXPIRE_MS) {
            clear();
        }
    }
}
