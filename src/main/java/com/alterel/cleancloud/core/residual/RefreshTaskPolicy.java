/*
 * Lets a TimedTask release the owner's idle session. execute runs clearSession, posting goes
 * through the owner's scheduleTask, and the last access time is the owner's query timestamp.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.core.base.TimedTaskPolicy;

class RefreshTaskPolicy implements TimedTaskPolicy {

    private static final long SHORT_TIMEOUT_MS = 120000L;

    private final ResidualCloudQueryImpl owner;

    RefreshTaskPolicy(ResidualCloudQueryImpl owner) {
        this.owner = owner;
    }

    @Override
    public boolean post(Runnable runnable, long timeout) {
        return owner.scheduleTask(runnable, timeout);
    }

    @Override
    public boolean execute() {
        // Succeeds only when the owner's local query closes as idle; otherwise nothing is cleared.
        return owner.clearSession();
    }

    @Override
    public long getInterval() {
        // 900000 ms is fifteen minutes, five times the flush policy's interval.
        return 900000L;
    }

    @Override
    public long getLastAccessTime() {
        return owner.getTimestamp();
    }

    @Override
    public long getDelay() {
        return SHORT_TIMEOUT_MS;
    }
}
