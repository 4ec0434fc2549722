package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.ScanCallback2;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

class TargetCacheHandler extends TaskQueue<ScanEntry, ScanCallback2>
{

    public TargetCacheHandler(CacheManager cacheManager, Context context,
                              StatsBucket statsCollector)
    {
        super(context);
        m_cacheManager = cacheManager;
    }

    @Override
    protected boolean hasItem(ScanCallback2 sink)
    {
        return m_cacheManager.isTaskStopped(sink);
    }

    @Override
    protected boolean isValidItem(ScanEntry scan, ScanCallback2 sink)
    {
        return m_cacheManager.matchesScanSink(scan, sink);
    }

    @Override
    protected boolean canAdd(Collection scans, ScanCallback2 sink)
    {
        return m_cacheManager.isValidScan(scans, sink);
    }

    @Override
    protected boolean canRemove(Collection scans, ScanCallback2 sink)
    {
        return m_cacheManager.isValidResult(scans, sink);
    }

    @Override
    protected void applyItem(Collection scans, ScanCallback2 sink, boolean recursive,
                             int scanLevel, int callbackId, int itemId)
    {
        m_cacheManager.invokeMainCallback(scans, sink, recursive, scanLevel, callbackId, itemId);
    }

    final CacheManager m_cacheManager;
}
