/*
 * Lets a TimedTask flush the owner's statistics every 180000 ms (three minutes), with a 120000 ms
 * delay. Posting goes through the owner's scheduleTask, which refuses until the owner is
 * initialized. The last access time it reports is the owner's query timestamp.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.core.base.TimedTaskPolicy;

class FlushTaskPolicy implements TimedTaskPolicy {
    private static final long INTERVAL_MS = 180000L;
    private static final long SHORT_TIMEOUT_MS = 120000L;

    private final ResidualCloudQueryImpl owner;

    FlushTaskPolicy(ResidualCloudQueryImpl owner) {
        this.owner = owner;
    }

    @Override
    public boolean post(Runnable task, long delay) {
        return owner.scheduleTask(task, delay);
    }

    @Override
    public boolean execute() {
        // flushStats always returns true, so this execute always reports success.
        return owner.flushStats();
    }

    @Override
    public long getInterval() {
        return INTERVAL_MS;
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
