/*
 * Re-posts itself through the policy until the owner has stayed idle long enough and the work
 * succeeds; schedule returns whether the policy accepted the post.
 */
package com.alterel.cleancloud.core.base;

/**
 * Idle timer: checks every policy delay whether the owner has been idle for the policy interval,
 * then runs the policy's work, and keeps checking until that work reports done.
 */
public class TimedTask implements Runnable {
    private final TimedTaskPolicy policy;

    public TimedTask(TimedTaskPolicy policy) {
        this.policy = policy;
    }

    public boolean schedule() {
        return policy.post(this, policy.getDelay());
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() - policy.getLastAccessTime() >= policy.getInterval()) {
            if (!policy.execute()) {
                // A failed run is tried again only after another full delay and a new idle check.
                schedule();
            }
        } else {
            schedule();
        }
    }
}
