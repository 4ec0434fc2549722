/*
 * Resolves host names to IP address strings and caches each result for five minutes in an
 * unsynchronized HashMap, refreshing an expired entry in place.
 */
package com.alterel.cleancloud.core.base;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class HostResolver {
	
	private static final long CACHE_TTL_MS = 5 * 60 * 1000;

	private HashMap cache;

	public HostResolver() {
		cache = new HashMap();
	}

	public String resolve(String hostName) {
		String ip = null;

		if (!TextUtils.isEmpty(hostName)) {

			if (!cache.isEmpty()) {
				HostCacheEntry e = (HostCacheEntry) cache.get(hostName);

				if (e != null) {
					long now = System.currentTimeMillis();

					// An entry 299999 ms old is served from the cache. One 300000 ms old is looked
					// up again and restamped.
					if (now - e.timestamp < CACHE_TTL_MS) {
						ip = e.address;
					} else {
						e.address = lookupHost(hostName);
						e.timestamp = now;

						ip = e.address;
					}
				}
			}

			// Also reached on a cache miss or when the cached address is empty. The new entry
			// replaces any old one for the name.
			if (TextUtils.isEmpty(ip)) {
				ip = lookupHost(hostName);

				cache.put(hostName,
						new HostCacheEntry(this, ip));
			}
		}

		return ip;
	}
	
	public static String lookupHost(String hostName) {
		// Returned when the name cannot be resolved. Because it is non-empty, it is cached like a
		// real address.
		String ipAddr = "Unknown Host";

		try {
			InetAddress addr = InetAddress.getByName(hostName);

			if (addr != null) {
				ipAddr = addr.getHostAddress();
			}
		} catch (UnknownHostException e) {
		}

		return ipAddr;
	}
}
