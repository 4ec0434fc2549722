/*
 * Carries a package's measured external cache size back to the stats callback.
 */
package com.alterel.rubbish;

public class CacheSizeInfo {
    public String label;
    public String packageName;
    public long externalCacheSize;
    final SysCacheScanTask owner;

    public CacheSizeInfo(SysCacheScanTask owner) {
        this.owner = owner;
    }
}
