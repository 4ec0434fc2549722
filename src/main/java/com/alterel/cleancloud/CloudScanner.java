package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Scanner control surface: lifecycle calls, single-path queryItems, and batch startScan reporting
 * through a CacheScanCallback.
 */
public interface CloudScanner
{
	public void release();
	public void pause();
	public void stop();
	public String getStatus();
	public String getVersion();
	public int queryCount(long time, boolean flag);
	public boolean isRunning();
	public boolean containsPath(String path);
	public CachePathItem[] queryItems(String path, boolean useCache, boolean forceNet);
	public boolean removeKey(String key);
	public boolean startScan(Collection paths, CacheScanCallback callback, boolean useCache, boolean forceNet);
}
