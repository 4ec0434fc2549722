/*
 * Callback that receives the previous and current network type values each time a connectivity
 * broadcast is handled.
 */
package com.alterel.cleancloud.core.base;

public interface NetworkChangeListener {
	void onNetworkChanged(int oldType, int newType);
}
