/*
 * Listens for connectivity and Wi-Fi state broadcasts. On each one it reads the network type from
 * NetworkTypeHelper and passes the stored type and the new type to the listener. start and stop
 * register and unregister the receiver on the application context, and a flag makes repeated calls
 * do nothing. The constructor initializes NetworkTypeHelper and records the starting type.
 */
package com.alterel.cleancloud.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class NetworkChangeNotifierAutoDetect extends BroadcastReceiver {

	private static final String TAG = "NetworkChangeNotifierAutoDetect";
	private final NetworkChangeListener observer;
	private final Context appContext;
	private int networkType;
	private boolean registered;
	private final NetworkConnectivityIntentFilter filter = new NetworkConnectivityIntentFilter();

	public NetworkChangeNotifierAutoDetect(NetworkChangeListener network,
			Context context) {
		this.observer = network;
		// The application context is used so that stop unregisters from the same context start
		// registered on.
		this.appContext = context.getApplicationContext();
		NetworkTypeHelper.init(context);
		networkType = refreshNetworkType();
	}

	public void destroy() {
		stop();
	}

	public void start() {
		synchronized (this) {
			if (!this.registered) {
				this.registered = true;
				this.appContext.registerReceiver(this, this.filter);
			}
		}
	}

	public void stop() {
		synchronized (this) {
			if (this.registered) {
				this.registered = false;
				this.appContext.unregisterReceiver(this);
			}
		}
	}

	public int refreshNetworkType() {
		int type = NetworkTypeHelper.getNetworkType();
		synchronized (this) {
			this.networkType = type;
			return networkType;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notifyIfChanged();
	}

	private void notifyIfChanged() {
		int networkType = NetworkTypeHelper.getNetworkType();
		int oldType = 0;
		synchronized (this) {
			oldType = this.networkType;
			this.networkType = networkType;
		}
		// The listener is called outside the lock and on every broadcast, even when the type did
		// not change, so old and new may be equal.
		observer.onNetworkChanged(oldType, networkType);
	}
	
	/**
	 * Matches three actions: connectivity change, Wi-Fi network state change and Wi-Fi supplicant
	 * connection change.
	 */
	private static class NetworkConnectivityIntentFilter extends IntentFilter {
		public NetworkConnectivityIntentFilter() {
			addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		}
	}
}
