/*
 * Holds one cached host address and the wall-clock time it was looked up, which the resolver
 * compares against its time-to-live.
 */
package com.alterel.cleancloud.core.base;

class HostCacheEntry {
	public String address;
	public long timestamp;

	final HostResolver owner;
	
	HostCacheEntry(HostResolver owner, String address) {
		this.owner = owner;
		this.address = address;
		this.timestamp = System.currentTimeMillis();
	}
}
