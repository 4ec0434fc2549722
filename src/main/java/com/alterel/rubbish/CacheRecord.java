/*
 * Holds one syscache row's description, alert text, source id and type for a package.
 */
package com.alterel.rubbish;

class CacheRecord {
    final SysCacheScanTask owner;
    public String alertInfo;
    public String description;
    public int srsId;
    public int type;

    CacheRecord(SysCacheScanTask owner) {
        this.owner = owner;
    }
}
