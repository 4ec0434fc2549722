/*
 * Handles one pending batch for TaskQueue on a worker thread. A canceled token only sets the
 * queue's cancelSeen flag. Otherwise the batch size is added to the shared counter and the batch
 * goes to processPendingBatch, marked as requested once the running total reaches threshold. Both
 * paths then record lastPendingTime and decrement runningPendingTasks.
 */
package com.alterel.cleancloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class PendingBatchTask implements Runnable {
    final Object token;
    final AtomicInteger counter;
    final Collection items;
    final int threshold;
    final int batchSize;
    final TaskQueue manager;

    PendingBatchTask(TaskQueue manager, Object token, AtomicInteger counter, Collection items,
            int threshold, int batchSize) {
        this.manager = manager;
        this.token = token;
        this.counter = counter;
        this.items = items;
        this.threshold = threshold;
        this.batchSize = batchSize;
    }

    @Override
    public void run() {
        boolean requested = false;
        if (manager.isCanceled(token)) {
            if (!manager.cancelSeen) {
                manager.cancelSeen = true;
            }
        } else {
            // Example: with counter at 8, four items and threshold 10, pending becomes 12, so
            // requested is true.
            int pending = counter.addAndGet(items.size());
            if (pending >= threshold)
                requested = true;

            manager.processPendingBatch(items, token, requested, batchSize, threshold, pending);
        }
        manager.lastPendingTime = System.currentTimeMillis();
        manager.runningPendingTasks.decrementAndGetIfPositive();
    }
}
