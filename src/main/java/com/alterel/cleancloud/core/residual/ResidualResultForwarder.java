/*
 * Adapts the path-scan callback to a name listener. Step and found calls are ignored. A completed
 * batch sends the saved results with the stored request id and completion flag, and stopping
 * follows the listener.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.ScanCallback;
import com.alterel.cleancloud.CloudScanListener;

import java.util.Collection;
import java.util.LinkedList;

// Forwards the completion of a follow-up path scan to the original listener.
class ResidualResultForwarder implements ScanCallback {
    int requestId;
    CloudScanListener listener;
    LinkedList results = null;
    /**
     * Holds the caller's refresh flag from dispatchToLegacyCallback.
     */
    boolean complete;

    ResidualResultForwarder(int requestId, boolean complete, CloudScanListener callback, LinkedList results) {
        this.requestId = requestId;
        this.listener = callback;
        this.results = results;
        this.complete = complete;
    }

    @Override
    public void onStep(int sequence) {
    }

    @Override
    public void onFound(int sequence, Collection items, int count) {
    }

    @Override
    public void onFoundBatch(int sequence, Collection items, boolean complete) {
        // The parameter complete shadows the field: the parameter decides whether to forward,
        // while this.complete is what the listener receives.
        if (complete && listener != null)
            listener.onFound(this.requestId, results, this.complete);
    }

    @Override
    public boolean isStopped() {
        // With no listener, the scan is never stopped.
        return listener != null ? listener.isStopped() : false;
    }

}
