/*
 * Maps connectivity-change and screen on/off broadcasts to MonitorManager events through its
 * singleton. register subscribes a new instance at runtime, but only for the screen actions, so
 * connectivity broadcasts reach onReceive only if it is registered for them some other way.
 */
package com.ixvatra.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 监听网络状态
 */
public class MonitorNetworkConnectivity extends BroadcastReceiver {

    /**
     * Forwards connectivity and screen broadcasts to MonitorManager.
     *
     * @param context  Context
     * @param intent   Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MonitorManager monitor = MonitorManager.getInstance();

        // An action with no matching branch falls through, and nothing is triggered.
        if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
            monitor.triggerMonitors(MonitorManager.EVENT_CONNECTIVITY_CHANGE, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0) {
            monitor.triggerMonitors(MonitorManager.EVENT_SCREEN_ON, context, intent);
        } else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0) {
            monitor.triggerMonitors(MonitorManager.EVENT_SCREEN_OFF, context, intent);
        }
    }

    public static void register(Context context)
    {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_SCREEN_ON);
    	filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Android delivers screen on/off broadcasts only to receivers registered at runtime. The
        // instance is not kept, so this method gives no handle for unregistering it.
        context.registerReceiver(new MonitorNetworkConnectivity(), filter);
    }
}
