package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CacheScanCallback;

import java.util.LinkedList;

class CacheTask
{
    public CacheTask(CacheScanCallback callback, int level, LinkedList items, boolean catalog)
    {
        m_callback = callback;
        m_level = level;
        m_items = items;
        m_catalog = catalog;
    }

    public boolean isStopped()
    {
        return m_callback.isCancelled();
    }

    public void process(int result, LinkedList items, boolean catalog)
    {
        if (catalog)
        {
            m_callback.onResults(m_level, m_items, m_catalog);
        }
    }

    private CacheScanCallback m_callback;
    private int m_level;
    private LinkedList m_items;
    private boolean m_catalog;
}
