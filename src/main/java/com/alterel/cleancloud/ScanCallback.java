/*
 * Scan progress callback with single and batch results and a stop check.
 */
package com.alterel.cleancloud;

import java.util.Collection;

public interface ScanCallback {

    void onStep(int step);

    void onFound(int step, Collection items, int count);

    void onFoundBatch(int step, Collection items, boolean done);

    boolean isStopped();
}
