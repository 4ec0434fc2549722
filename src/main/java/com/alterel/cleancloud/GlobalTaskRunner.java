package com.alterel.cleancloud;

import com.alterel.cleancloud.core.base.BackgroundHandler;

/**
 * Process-wide runner that posts tasks to a single background handler named "KSimpleGlobalTask".
 */
public class GlobalTaskRunner {

    /**
     * Created lazily; synchronized so that concurrent first calls share one runner.
     */
    public static synchronized GlobalTaskRunner getInstance() {

        if (instance == null) {

            instance = new GlobalTaskRunner();
        }

        return instance;
    }

    public boolean post(Runnable r) {

        return taskQueue.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMills) {

        return taskQueue.postDelayed(r, delayMills);
    }

    public void remove(Runnable r) {

        taskQueue.cancel(r);
    }

    /**
     * Quits the shared queue instead of removing tasks one by one. The next post or postDelayed
     * starts a new handler thread.
     */
    public void cancelAll() {

        taskQueue.quit();
    }

    BackgroundHandler taskQueue = new BackgroundHandler("KSimpleGlobalTask");

    private static GlobalTaskRunner instance = null;
}
