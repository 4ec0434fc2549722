/*
 * Runs one batch query for TaskQueue on a worker thread. If the batch is not canceled, it first
 * counts the query, and also counts it as online when the network is available. It then calls
 * queryWithRetry with the batch's offset and limit, adds the elapsed milliseconds to
 * totalQueryTime and calls decrementAndGetIfPositive on runningQueryTasks.
 */
package com.alterel.cleancloud.core.base;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

class BatchQueryTask implements Runnable {
    final Collection items;
    final Object token;
    final int offset;
    final int limit;
    final AtomicInteger pendingCount;
    final TaskQueue manager;

    BatchQueryTask(TaskQueue manager, Collection items, Object token, int offset, int limit,
            AtomicInteger pendingCount) {
        this.manager = manager;
        this.items = items;
        this.token = token;
        this.offset = offset;
        this.limit = limit;
        this.pendingCount = pendingCount;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        boolean canceled = manager.isBatchCanceled(items, token);
        if (!canceled) {
            boolean netAvail = NetworkUtils.isNetworkAvailable(manager.context);
            manager.queryCount.incrementAndGet();
            if (netAvail) {
                manager.onlineQueryCount.incrementAndGet();
            }
        }
        // The query runs even for a canceled batch; the cancel check only decides whether it is
        // counted in the statistics.
        manager.queryWithRetry(items, token, false, offset, limit, pendingCount);
        long now = System.currentTimeMillis();
        // Elapsed wall-clock time is narrowed to int milliseconds before it is added to the shared
        // total.
        int taskTime = (int) (now - start);
        manager.totalQueryTime.addAndGet(taskTime);
        manager.runningQueryTasks.decrementAndGetIfPositive();
    }
}
