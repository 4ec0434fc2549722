/*
 * Shared across threads: source is volatile so it can be read without the lock, while the queried
 * set and clear use the object's lock.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.ItemSource;

import java.util.HashSet;

/**
 * Scan-session state of the deeper residual queries: the item source of the scan running now
 * (null when none runs) and the folders already queried one level deeper.
 */
class ResidualCacheSync {
    private volatile ItemSource source;
    private final HashSet<String> queried = new HashSet<String>();

    ResidualCacheSync(ResidualCloudQueryImpl owner) {
    }

    void setSource(ItemSource source) {
        this.source = source;
    }

    ItemSource getSource() {
        return source;
    }

    /**
     * @return true when the folder was not queried before in this session
     */
    synchronized boolean markQueried(String path) {
        // Lower-casing makes /Foo and /foo one folder, so only the first of them is queried.
        return queried.add(path.toLowerCase());
    }

    synchronized void clear() {
        queried.clear();
        source = null;
    }
}
