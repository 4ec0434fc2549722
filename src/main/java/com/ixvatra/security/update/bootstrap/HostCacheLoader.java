/*
 * Runnable that loads a HostCache's saved hosts on whichever thread runs it.
 */
package com.ixvatra.security.update.bootstrap;

class HostCacheLoader implements Runnable {
	private final HostCache owner;

	HostCacheLoader(HostCache owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadHostsFromCache();

	}

}
