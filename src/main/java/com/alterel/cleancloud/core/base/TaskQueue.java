/*
 * Each queue runs two background threads: the local thread does every part's store lookup and
 * decides what goes to the network, and the network thread does those sends in posting order and
 * then hands each part to the subclass. A Request ties the parts of a query together and a Batch
 * ties one part to its Request; both travel as the untyped token that the package-level methods
 * receive. Query statistics go into a CacheStatus that resetStatus replaces and that is updated
 * under the queue's lock.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.cleancloud.core.stats.CacheStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Query queue of the cloud workers. A query is cut into parts of at most BATCH_SIZE items (the
 * packets carry at most 255). On the local thread each part is looked up in the local store;
 * the items the subclass says still need the network (all of them when immediate is set) are
 * sent on the network thread, and then the whole part is dispatched. The last part of a query is
 * dispatched with complete set. Work in flight is counted on the CountLimiter given by
 * setLimiter, and a callback that reports itself stopped ends the work for it.
 *
 * @param <I> item type
 * @param <C> callback type, also the token the hooks receive
 */
public abstract class TaskQueue<I, C> {
    static final int BATCH_SIZE = 255;

    final Context context;
    final AtomicInteger queryCount = new AtomicInteger();
    final AtomicInteger onlineQueryCount = new AtomicInteger();
    final AtomicInteger totalQueryTime = new AtomicInteger();
    final Counter runningQueryTasks = new Counter();
    final Counter runningPendingTasks = new Counter();
    volatile boolean cancelSeen;
    volatile long lastPendingTime;

    private final BackgroundHandler localThread;
    private final BackgroundHandler netThread;
    private volatile CountLimiter limiter;
    /**
     * Replaced whole by resetStatus and updated only inside synchronized(this), so the object
     * getStatus returns is live and keeps changing.
     */
    private volatile CacheStatus status = new CacheStatus();

    public TaskQueue(Context context) {
        this.context = context;
        String name = getClass().getSimpleName();
        this.localThread = new BackgroundHandler(name + "-local");
        this.netThread = new BackgroundHandler(name + "-net");
    }

    /**
     * true when the callback no longer wants results
     */
    protected abstract boolean shouldStop(C callback);

    /**
     * Looks the items up in the local store.
     */
    protected abstract boolean queryLocal(Collection items, C callback);

    /**
     * Queries the network for the items.
     */
    protected abstract boolean queryNetwork(Collection items, C callback);

    /**
     * true when the item still needs the network after the local lookup
     */
    protected abstract boolean needsNetwork(I item, C callback);

    /**
     * Hands a part over; complete is set on the last part of a query.
     */
    protected abstract void dispatchToCallback(Collection items, C callback, boolean complete, int sequence,
            int status, int errorCount);

    public void setLimiter(CountLimiter limiter) {
        this.limiter = limiter;
    }

    /**
     * @param refresh   kept for the callers: every query looks the local store up first
     * @param immediate send every item to the network, even those answered locally
     * @return false for an empty query
     */
    public boolean query(Collection<I> items, C callback, boolean refresh, boolean immediate, int sequence) {
        return query(items, callback, refresh, immediate, false, sequence);
    }

    /**
     * @param followUp kept for the callers, like refresh
     */
    public boolean query(Collection<I> items, C callback, boolean refresh, boolean immediate, boolean followUp,
            int sequence) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // The snapshot keeps later changes to the caller's collection out of the parts, and its
        // size is the total passed to every part.
        ArrayList<I> list = new ArrayList<I>(items);
        synchronized (this) {
            status.queryCount += 1;
            status.itemCount += list.size();
        }
        Request request = new Request(callback, sequence, immediate);
        AtomicInteger counter = new AtomicInteger();
        // 600 items give parts at offsets 0, 255 and 510, of sizes 255, 255 and 90, each posted as
        // its own task.
        for (int offset = 0; offset < list.size(); offset += BATCH_SIZE) {
            ArrayList<I> part = new ArrayList<I>(list.subList(offset, Math.min(offset + BATCH_SIZE, list.size())));
            // The counter, and with it the shared limiter, is raised before the post, so a waiter
            // never sees zero while a part is still queued.
            runningPendingTasks.acquire();
            localThread.post(new PendingBatchTask(this, request, counter, part, list.size(), BATCH_SIZE));
        }
        return true;
    }

    public void stop() {
        localThread.quit();
        netThread.quit();
        runningPendingTasks.set(0);
        runningQueryTasks.set(0);
    }

    public CacheStatus getStatus() {
        return status;
    }

    public void resetStatus() {
        status = new CacheStatus();
    }

    boolean isCanceled(Object token) {
        return shouldStop(callbackOf(token));
    }

    /**
     * The items are not looked at: a part is canceled exactly when its whole query is.
     */
    boolean isBatchCanceled(Collection items, Object token) {
        return isCanceled(token);
    }

    /**
     * Runs on the local thread for one part; requested marks the last part of its query.
     */
    void processPendingBatch(Collection items, Object token, boolean requested, int batchSize, int threshold,
            int pending) {
        Request request = (Request) token;
        C callback = (C) request.callback;
        queryLocal(items, callback);
        ArrayList<I> net = new ArrayList<I>();
        for (Object item : items) {
            // With immediate set every item is sent, and needsNetwork is not even called.
            if (request.immediate || needsNetwork((I) item, callback)) {
                net.add((I) item);
            }
        }
        synchronized (this) {
            // A part of 255 items where 200 still need the network adds 255 lookups, 55 hits and
            // 200 misses; with immediate set, all 255 count as misses.
            status.lookupCount += items.size();
            status.hitCount += items.size() - net.size();
            status.missCount += net.size();
        }

        Batch batch = new Batch(request, items, requested);
        // A part that needs no network is handed over at once, unless an earlier part of the same
        // query is still on the network thread: it then queues behind it, so complete comes last.
        if (net.isEmpty() && request.inNet.get() == 0) {
            dispatchToCallback(items, callback, requested, request.sequence, 0, 0);
            return;
        }
        // A part holds at most batchSize items, so it goes to the network in one slice.
        request.inNet.incrementAndGet();
        // inNet is raised on the local thread before the slice is posted, so a later part of the
        // same query processed here already knows an earlier one is in flight.
        runningQueryTasks.acquire();
        // A part whose net list is empty still goes through the network thread with limit 0, only
        // to keep the dispatch order; pendingCount 1 stands for the single slice.
        netThread.post(new BatchQueryTask(this, net, batch, 0, net.size(), new AtomicInteger(1)));
    }

    /**
     * Runs on the network thread for one slice of a part; the part is dispatched after its last
     * slice. The transport retries by itself, so retried is not acted on here.
     */
    void queryWithRetry(Collection items, Object token, boolean retried, int offset, int limit,
            AtomicInteger pendingCount) {
        Batch batch = (Batch) token;
        C callback = (C) batch.request.callback;
        boolean canceled = isCanceled(batch);
        if (limit > 0 && !canceled) {
            // subList needs a List, which the ArrayList built in processPendingBatch is; the slice
            // is copied, so queryNetwork gets a list of its own.
            queryNetwork(new ArrayList(((List) items).subList(offset, offset + limit)), callback);
        }
        if (pendingCount.decrementAndGet() == 0) {
            // inNet drops even for a canceled part, so later parts of the query are not kept
            // waiting behind it.
            batch.request.inNet.decrementAndGet();
            if (!canceled) {
                // The dispatch hands over the whole part, locally answered items included, not
                // only the slice that was sent.
                dispatchToCallback(batch.items, callback, batch.complete, batch.request.sequence, 0, 0);
            }
        }
    }

    private C callbackOf(Object token) {
        // Tokens from the network thread are Batches and those from the local thread are Requests;
        // a token of any other type throws ClassCastException.
        return (C) (token instanceof Batch ? ((Batch) token).request.callback : ((Request) token).callback);
    }

    /**
     * One query: its callback, sequence id, whether it goes to the network in full, and how many
     * of its parts are on the network thread.
     */
    private static final class Request {
        final Object callback;
        final int sequence;
        final boolean immediate;
        /**
         * Raised and lowered from both threads, hence atomic; zero means none of the query's parts
         * is waiting on the network thread.
         */
        final AtomicInteger inNet = new AtomicInteger();

        Request(Object callback, int sequence, boolean immediate) {
            this.callback = callback;
            this.sequence = sequence;
            this.immediate = immediate;
        }
    }

    /**
     * One part of a query on its way through the network thread.
     */
    private static final class Batch {
        final Request request;
        final Collection items;
        final boolean complete;

        Batch(Request request, Collection items, boolean complete) {
            this.request = request;
            this.items = items;
            this.complete = complete;
        }
    }

    /**
     * Count of posted tasks; each one also counts as work in flight on the CountLimiter.
     */
    final class Counter extends AtomicInteger {
        void acquire() {
            // The limiter is read once into a local because setLimiter may swap it from another
            // thread; a null limiter only skips the shared count.
            CountLimiter gate = limiter;
            if (gate != null) {
                gate.increment();
            }
            incrementAndGet();
        }

        int decrementAndGetIfPositive() {
            while (true) {
                int current = get();
                if (current <= 0) {
                    return current;
                }
                // compareAndSet fails when another thread changed the value after get, and the
                // loop then retries, so two releases never take the same unit; at zero or below
                // nothing changes and the limiter is not touched.
                if (compareAndSet(current, current - 1)) {
                    CountLimiter gate = limiter;
                    if (gate != null) {
                        gate.decrement();
                    }
                    return current - 1;
                }
            }
        }
    }
}
