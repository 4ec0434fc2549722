/*
 * Collects tasks and callbacks. start() then marks the holder running, and a new thread calls
 * onStart on each callback, runs each task with this holder as its control, and calls onFinish.
 * The callback list is copied once under its lock, so a callback attached after the run begins
 * gets no events. stopped and state are volatile so that a cancel() from another thread is seen by
 * the worker.
 */
package com.alterel.rubbish;

import java.util.ArrayList;
import java.util.List;

/**
 * Stop control for one scan request: runs its tasks one after another on a worker thread, and
 * cancel() makes every task polling isStopped() return early. A cancelled holder reports state 2,
 * which the tasks pass on as the "cancelled" argument of their finish event.
 */
public class ScanHolder implements ScanControl {
    private final List tasks = new ArrayList();
    private final List callbacks = new ArrayList();
    private volatile boolean stopped = false;
    private volatile int state = STATE_IDLE;

    @Override
    public int attach(ScanCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
            // Returns the count after adding, so the first callback gets 1. The same callback
            // attached twice is notified twice.
            return callbacks.size();
        }
    }

    /**
     * Nothing reads a progress value from the holder.
     */
    @Override
    public void setProgress(int progress) {
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Sets both flags without interrupting the thread, so a task already running stops only where
     * it polls isStopped().
     */
    public void cancel() {
        stopped = true;
        state = STATE_CANCELLED;
    }

    public void addTask(ScanTask task) {
        tasks.add(task);
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    /**
     * Runs the added tasks in order on a new thread; a cancel skips the tasks not yet started.
     */
    public void start() {
        state = STATE_RUNNING;
        new Thread("ScanHolder") {
            @Override
            public void run() {
                runTasks();
            }
        }.start();
    }

    private void runTasks() {
        Object[] cbs;
        synchronized (callbacks) {
            cbs = callbacks.toArray();
        }
        for (Object cb : cbs) {
            ((ScanCallback) cb).onStart();
        }
        for (Object task : tasks) {
            if (stopped) {
                break;
            }
            ((ScanTask) task).runWith(this);
        }
        // A cancelled run keeps STATE_CANCELLED, and onFinish still follows in both cases.
        if (!stopped) {
            state = STATE_DONE;
        }
        for (Object cb : cbs) {
            ((ScanCallback) cb).onFinish();
        }
    }
}
