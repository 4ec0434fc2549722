package com.alterel.cleancloud;

import java.util.Collection;

/**
 * Scanner control surface: lifecycle calls, single-path queryItems, and batch startScan reporting
 * through a CacheScanCallback.
 */
public interface CloudScanner
{
	public void release();
	public void resetStats();
	public void stop();
	public String getRootPath();
	public String getLanguage();
	public int getPendingCount(long timeoutMs, boolean wait);
	public boolean initialize();
	public boolean setLanguage(String language);
	public CachePathItem[] queryItems(String name, boolean useCache, boolean forceNet);
	public boolean setRootPath(String path);
	public boolean startScan(Collection sources, CacheScanCallback callback, boolean useCache, boolean forceNet);
}
