/*
 * One thread blocks in await while onFound is called from another; onFound, await and release
 * share the monitor, so the count and the released flag are always read consistently. The target
 * count is fixed at construction from the collection's size.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.CloudScanListener;

import java.util.Collection;

/**
 * Lets the calling thread wait for the results of a name query: await returns once every result
 * of the given collection has been reported, or when the timeout passes. After release the
 * listener reports itself stopped, so the queue drops whatever is still pending for it.
 */
class BlockingQueryListener implements CloudScanListener {
    private final int expected;
    private int received;
    private boolean released;

    BlockingQueryListener(Collection results) {
        this.expected = results.size();
    }

    @Override
    public void onStep(int step) {
    }

    @Override
    public synchronized void onFound(int step, Collection items, boolean done) {
        received += items.size();
        // The >= test means a batch that overshoots the target still wakes the waiter.
        if (received >= expected) {
            notifyAll();
        }
    }

    @Override
    public synchronized boolean isStopped() {
        return released;
    }

    synchronized void await(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        long left = timeoutMs;
        // The loop absorbs spurious wakeups and wakeups after partial batches. Recomputing left
        // from the deadline keeps the total wait within timeoutMs, and the left > 0 guard means a
        // timeout of 0 returns at once instead of calling wait(0), which would wait with no limit.
        while (!released && received < expected && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return;
            }
            left = deadline - System.currentTimeMillis();
        }
    }

    synchronized void release() {
        released = true;
        notifyAll();
    }
}
