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
    protected boolean shouldStop(ScanCallback2 sink)
    {
        return m_cacheManager.isCallbackAlive(sink);
    }

    @Override
    protected boolean isResolved(ScanEntry scan, ScanCallback2 sink)
    {
        return m_cacheManager.isUnresolved(scan, sink);
    }

    @Override
    protected boolean checkCloudResults(Collection scans, ScanCallback2 sink)
    {
        return m_cacheManager.queryRecords(scans, sink);
    }

    @Override
    protected boolean checkLocalResults(Collection scans, ScanCallback2 sink)
    {
        return m_cacheManager.queryAndMarkMissing(scans, sink);
    }

    @Override
    protected void dispatchToCallback(Collection scans, ScanCallback2 sink, boolean recursive,
                             int scanLevel, int callbackId, int itemId)
    {
        m_cacheManager.dispatchResults(scans, sink, recursive, scanLevel, callbackId, itemId);
    }

    final CacheManager m_cacheManager;
}
