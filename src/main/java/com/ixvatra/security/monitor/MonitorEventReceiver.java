/*
 * Turns package-added, package-removed, screen-on and screen-off broadcasts into MonitorManager
 * event ids and passes the context and intent to triggerMonitors. The in-app IPC action goes to
 * handleIpcBroadcast instead, and any other action is ignored.
 */
package com.ixvatra.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MonitorEventReceiver extends BroadcastReceiver
{
	final MonitorManager monitorManager;

	MonitorEventReceiver(MonitorManager monitorManager)
	{
		this.monitorManager = monitorManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Matching needs an exact string, and an intent with no action would throw
		// NullPointerException here.
		if (action.compareTo(Intent.ACTION_PACKAGE_ADDED) == 0)
		{
			monitorManager.triggerMonitors(MonitorManager.EVENT_PACKAGE_ADDED, context, intent);
		}
		else if (action.compareTo(Intent.ACTION_PACKAGE_REMOVED) == 0)
		{
			monitorManager.triggerMonitors(MonitorManager.EVENT_PACKAGE_REMOVED, context, intent);
		}
		else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0)
		{
			monitorManager.triggerMonitors(MonitorManager.EVENT_SCREEN_ON, context, intent);
		}
		else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0)
		{
			monitorManager.triggerMonitors(MonitorManager.EVENT_SCREEN_OFF, context, intent);
		}
		else if (action.compareTo("action.com.alterel.ipc.broadcast") == 0)
		{
			monitorManager.handleIpcBroadcast(intent);
		}

	}
}
