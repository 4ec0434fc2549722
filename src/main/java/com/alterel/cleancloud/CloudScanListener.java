/*
 * Receives scan steps and found batches, and can ask the scan to stop.
 */
package com.alterel.cleancloud;

import java.util.Collection;

public interface CloudScanListener {
    void onStep(int step);

    void onFound(int step, Collection items, boolean done);

    boolean isStopped();
}
