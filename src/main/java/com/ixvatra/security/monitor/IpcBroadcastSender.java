/*
 * Sends an IpcSender event as a broadcast limited to this app's package. The event id, target and
 * data are wrapped in one MonitorIpcArgs extra, with the action that MonitorEventReceiver passes
 * to handleIpcBroadcast.
 */
package com.ixvatra.security.monitor;

import android.content.Intent;

import com.ixvatra.security.AppIdentity;

class IpcBroadcastSender implements IpcSender
{
	final MonitorManager monitorManager;

	IpcBroadcastSender(MonitorManager monitorManager)
	{
		this.monitorManager = monitorManager;
	}

	@Override
	public int send(int eventId, Object target, Object data)
	{
		Intent intent = new Intent();
		MonitorManager.MonitorIpcArgs ipcArg = new MonitorManager.MonitorIpcArgs(eventId, target, data);
		intent.setPackage(AppIdentity.getPkgName());
		intent.putExtra("extra_ipc_broadcast", ipcArg);
		intent.setAction("action.com.alterel.ipc.broadcast");
		// 此处是使用了广播进行应用之间的数据通讯
		monitorManager.context.sendBroadcast(intent);
		// Always returns 0, because sendBroadcast gives no delivery result.
		return 0;	
	}
}
