/*
 * Reacts to the hourly alarm broadcast by asking the owning NetReqManager for a periodic versions
 * check, but only when the action matches and versions checking is enabled in CleanConfigPrefs.
 */
package com.ixvatra.security.update.bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alterel.config.CleanConfigPrefs;

class GetVersionsReceiver extends BroadcastReceiver {
		private final NetReqManager owner;
		
		GetVersionsReceiver(NetReqManager owner) {
			this.owner = owner;
		}

		/**
		 * 定时的广播接收到时，进行version文件的下载
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drarivik.alterel_get_versions")) {
				if (CleanConfigPrefs.getInstance(context).isVersionsCheckEnabled()) {
					// periodicCheck applies its own 12-hour gate, so most alarms start no
					// download.
					owner.periodicCheck();
					UpdateLog.getInstance().trace("---- onReceive ---- has been called, will check getversion new version-----");
				}
			}
		}
	}
