/*
 * TaskQueue over CachePathItem with a CacheTask as context, sending local lookup, network query
 * and result dispatch to CacheManager. A null task never stops the queue.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CachePathItem;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

class ItemCacheHandler extends TaskQueue<CachePathItem, CacheTask>
{
    public ItemCacheHandler(CacheManager cacheManager, Context context)
    {
        super(context);
        m_cacheManager = cacheManager;
    }

    @Override
    protected boolean shouldStop(CacheTask task)
    {
        return task != null ? task.isStopped() : false;
    }

    @Override
    protected boolean queryLocal(Collection items, CacheTask task)
    {
        return m_cacheManager.lookUpNames(items, task);
    }

    @Override
    protected boolean queryNetwork(Collection items, CacheTask task)
    {
        return m_cacheManager.queryNames(items, task);
    }

    /**
     * Returns false only when count and extra are both non-zero and a signature exists that is
     * neither system nor enabled. Any other case, including a null signature, goes to the network.
     */
    @Override
    protected boolean needsNetwork(CachePathItem item, CacheTask task)
    {
        // true unless the item already holds a current rule name
        return !(item.count != 0 && item.extra != 0 && item.signature != null
                && !item.signature.isSystem && !item.signature.isEnabled);
    }

    @Override
    protected void dispatchToCallback(Collection items, CacheTask task, boolean complete,
                             int sequence, int status, int errorCount)
    {
        m_cacheManager.notifyCallback(items, task, complete, sequence, status, errorCount);
    }

    final CacheManager m_cacheManager;
}
