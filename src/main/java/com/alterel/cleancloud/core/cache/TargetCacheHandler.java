/*
 * TaskQueue over ScanEntry with the scan callback as context. Stop checks, the decision on whether
 * to query the network, local queries, network queries and result dispatch all go to the matching
 * CacheManager methods.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CacheScanCallback;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.core.base.TaskQueue;

import java.util.Collection;

class TargetCacheHandler extends TaskQueue<ScanEntry, CacheScanCallback>
{

    /**
     * Only the manager is stored; statsCollector is not kept by this class.
     */
    public TargetCacheHandler(CacheManager cacheManager, Context context,
                              StatsBucket statsCollector)
    {
        super(context);
        m_cacheManager = cacheManager;
    }

    @Override
    protected boolean shouldStop(CacheScanCallback sink)
    {
        return m_cacheManager.isCancelled(sink);
    }

    @Override
    protected boolean needsNetwork(ScanEntry scan, CacheScanCallback sink)
    {
        return m_cacheManager.isUnresolved(scan, sink);
    }

    @Override
    protected boolean queryLocal(Collection scans, CacheScanCallback sink)
    {
        return m_cacheManager.queryRecords(scans, sink);
    }

    @Override
    protected boolean queryNetwork(Collection scans, CacheScanCallback sink)
    {
        return m_cacheManager.queryAndMarkMissing(scans, sink);
    }

    @Override
    protected void dispatchToCallback(Collection scans, CacheScanCallback sink, boolean complete,
                             int sequence, int status, int errorCount)
    {
        m_cacheManager.dispatchResults(scans, sink, complete, sequence, status, errorCount);
    }

    final CacheManager m_cacheManager;
}
