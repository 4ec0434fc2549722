/*
 * Adapts the generic TaskQueue to package-name queries by forwarding every hook to
 * ResidualCloudQueryImpl, which holds the logic and the state. TaskQueue decides when each hook
 * runs. This class only routes the local lookup, the network query, the network check and the stop
 * check to the owner's name-query methods, and sends results to the owner's legacy dispatch path.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.CloudQueryResult;
import com.alterel.cleancloud.CloudScanListener;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

/**
 * Task queue for package-name queries. Every hook delegates to the owning ResidualCloudQueryImpl,
 * like ResidualScanWorker does for path queries.
 */
class ResidualQueryWorker extends TaskQueue<CloudQueryResult, CloudScanListener> {
    /**
     * Set once in the constructor; every hook goes through it, so the worker cannot act without
     * its owner.
     */
    private final ResidualCloudQueryImpl owner;

    public ResidualQueryWorker(ResidualCloudQueryImpl owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected boolean queryLocal(Collection collection, CloudScanListener callback) {
        return owner.queryLocalNames(collection, callback);
    }

    @Override
    protected boolean queryNetwork(Collection collection, CloudScanListener callback) {
        return owner.queryNetworkNames(collection, callback);
    }

    @Override
    protected boolean needsNetwork(CloudQueryResult result, CloudScanListener callback) {
        return owner.nameNeedsNetwork(result, callback);
    }

    @Override
    protected void dispatchToCallback(Collection collection, CloudScanListener callback, boolean refresh, int sequence, int action, int arg) {
        owner.dispatchToLegacyCallback(collection, callback, refresh, sequence, action, arg);
    }

    @Override
    protected boolean shouldStop(CloudScanListener callback) {
        return owner.shouldStopLegacy(callback);
    }
}
