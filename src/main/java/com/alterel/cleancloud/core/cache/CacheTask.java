/*
 * Binds a scan callback to a task id and an item list captured at construction. isStopped reflects
 * the callback's cancellation. process calls onResults with the stored items and flag, not its own
 * arguments, and only when its complete argument is true.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CacheScanCallback;

import java.util.LinkedList;

class CacheTask
{
    public CacheTask(CacheScanCallback callback, int taskId, LinkedList items, boolean complete)
    {
        m_callback = callback;
        m_taskId = taskId;
        m_items = items;
        m_complete = complete;
    }

    public boolean isStopped()
    {
        return m_callback.isCancelled();
    }

    public void process(int sequence, LinkedList items, boolean complete)
    {
        if (complete)
        {
            m_callback.onResults(m_taskId, m_items, m_complete);
        }
    }

    private CacheScanCallback m_callback;
    private int m_taskId;
    private LinkedList m_items;
    private boolean m_complete;
}
