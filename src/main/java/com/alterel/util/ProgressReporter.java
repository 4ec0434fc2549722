/*
 * A single-method callback that a scan calls with each item's name.
 */
package com.alterel.util;

/**
 * Receives the name of the item a scan is working on.
 */
public interface ProgressReporter {
    void report(String name);
}
