/*
 * Runs posted Runnables on one worker HandlerThread that is created on first use, so callers can
 * queue work off their own thread. post and postDelayed create the thread through ensureThread.
 * ensureThread uses double-checked locking on this object, so concurrent first calls build only
 * one thread. quit stops the looper and clears both fields, and the next post then starts a fresh
 * thread.
 */
package com.alterel.cleancloud.core.base;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    private String threadName = null;
    private volatile HandlerThread thread;
    private volatile Handler handler;

    /**
     * Returns null before the first start or post, and again after quit.
     */
    public Handler getHandler() {
        return handler;
    }

    public BackgroundHandler(String threadName) {
        this.threadName = threadName;
    }

    public void start() {
        ensureThread();
    }

    /**
     * The unlocked null check is a fast path. The second check under the lock stops two concurrent
     * quits from using a handler that the other has already cleared. Pending messages are removed
     * before the looper quits, so none stay queued.
     */
    public void quit() {
        if (thread == null) {
            return;
        }

        synchronized (this) {
            if (thread != null) {
                handler.removeCallbacksAndMessages(null);

                thread.quit();
                handler = null;
                thread = null;
            }
        }
    }

    /**
     * Removes every pending callback and message but leaves the thread running, unlike quit.
     */
    public void cancelAll() {
        Handler h;

        synchronized (this) {
            h = handler;
        }

        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Copies the handler under the lock so a concurrent quit cannot null it between the check and
     * the call. Returns false if it was cleared in between or if Handler.post rejects the task.
     */
    public boolean post(Runnable r) {
        ensureThread();

        Handler h;

        synchronized (this) {
            h = handler;
        }

        return h != null ? h.post(r) : false;
    }

    public boolean postDelayed(Runnable r, long delay) {
        ensureThread();

        Handler h;

        synchronized (this) {
            h = handler;
        }

        return h != null ? h.postDelayed(r, delay) : false;
    }

    public void cancel(Runnable r) {
        Handler inst;

        synchronized (this) {
            inst = handler;
        }

        if (inst != null) {
            inst.removeCallbacks(r);
        }
    }

    private void ensureThread() {
        if (handler == null) {

            synchronized (this) {
                if (handler == null) {
                    HandlerThread workerThread = new HandlerThread(threadName);
                    // The thread must be started before getLooper, which waits until the looper
                    // exists.
                    workerThread.start();

                    Handler h = new Handler(workerThread.getLooper());

                    // handler is assigned last because ensureThread's unlocked check tests
                    // handler, so a reader never sees a handler without its thread.
                    thread = workerThread;
                    handler = h;
                }
            }
        }
    }
}
