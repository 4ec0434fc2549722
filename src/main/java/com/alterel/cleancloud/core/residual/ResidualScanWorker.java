/*
 * Binds the generic TaskQueue for ScanResultItem and ScanCallback to ResidualCloudQueryImpl. Each
 * of its five hooks (local lookup, network query, per-item network test, dispatch and stop check)
 * forwards to the owner's method of the same name. The owner holds all path-scan logic, and this
 * class only wires it into the queue.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.ScanCallback;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

class ResidualScanWorker extends TaskQueue<ScanResultItem, ScanCallback> {
    /**
     * The owner supplies this worker's limiter through initialize.
     */
    private final ResidualCloudQueryImpl owner;

    public ResidualScanWorker(ResidualCloudQueryImpl owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected boolean queryLocal(Collection collection, ScanCallback callback) {
        return owner.queryLocal(collection, callback);
    }

    @Override
    protected boolean queryNetwork(Collection collection, ScanCallback callback) {
        return owner.queryNetwork(collection, callback);
    }

    @Override
    protected boolean needsNetwork(ScanResultItem item, ScanCallback callback) {
        return owner.needsNetwork(item, callback);
    }

    @Override
    protected void dispatchToCallback(Collection collection, ScanCallback callback, boolean refresh, int sequence, int action, int arg) {
        // The owner's dispatch may start another scan on this same worker for uncached items.
        owner.dispatchToCallback(collection, callback, refresh, sequence, action, arg);
    }

    @Override
    protected boolean shouldStop(ScanCallback callback) {
        return owner.shouldStop(callback);
    }

}
