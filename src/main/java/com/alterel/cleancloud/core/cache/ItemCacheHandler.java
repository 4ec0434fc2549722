package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.ScanResultItem2;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

class ItemCacheHandler extends TaskQueue<ScanResultItem2, CacheTask>
{
    public ItemCacheHandler(CacheManager cacheManager, Context context)
    {
        super(context);
        m_cacheManager = cacheManager;
    }

    @Override
    protected boolean hasItem(CacheTask task)
    {
        return task != null ? task.isStopped() : false;
    }

    @Override
    protected boolean canAdd(Collection items, CacheTask task)
    {
        return m_cacheManager.isValidScan(items, task);
    }

    @Override
    protected boolean canRemove(Collection items, CacheTask task)
    {
        return m_cacheManager.isValidResult(items, task);
    }

    @Override
    protected boolean isValidItem(ScanResultItem2 item, CacheTask task)
    {
        // true unless the item carries a complete, unfinished scan state
        return !(item.itemCount != 0 && item.itemSize != 0 && item.scanStatus != null
                && !item.scanStatus.stopped && !item.scanStatus.failed);
    }

    @Override
    protected void applyItem(Collection items, CacheTask task, boolean catalog,
                             int scanId, int callbackId, int itemId)
    {
        m_cacheManager.invokeItemCallback(items, task, catalog, scanId, callbackId, itemId);
    }

    final CacheManager m_cacheManager;
}
