/*
 * Records whether a text lookup ran to its end; the flag only ever turns on, through the
 * package-private setter.
 */
package com.alterel.func.cache;

/**
 * Outcome of one text lookup: completed is set when the lookup ran to the end, found or not.
 */
public class CacheQueryState {
    private boolean completed = false;

    public boolean isCompleted() {
        return completed;
    }

    void setCompleted() {
        completed = true;
    }
}
