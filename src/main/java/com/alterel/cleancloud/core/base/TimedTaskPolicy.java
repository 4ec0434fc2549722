/*
 * Implemented by the owner of an idle timer; getLastAccessTime and getInterval must use the time
 * base of System.currentTimeMillis, since TimedTask compares against it.
 */
package com.alterel.cleancloud.core.base;

/**
 * What a TimedTask posts itself with, what it runs once the owner has been idle for the interval,
 * and how long it waits between checks.
 */
public interface TimedTaskPolicy {
    boolean post(Runnable task, long delay);

    /**
     * @return true when the work is done and the task need not be posted again
     */
    boolean execute();

    long getInterval();

    long getLastAccessTime();

    long getDelay();
}
