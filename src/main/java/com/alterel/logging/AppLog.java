/*
 * Static wrappers that pass a message to DebugLog under a fixed tag per area.
 */
package com.alterel.logging;

import com.alterel.util.DebugLog;

public class AppLog {
	/**
	 * Has no tag of its own: it goes through logPrivacy, so messages appear under "Privacy".
	 */
	public static void log(String data) {
		logPrivacy(data);
	}

	public static void logPrivacy(String data) {
		DebugLog.log("Privacy", data);
	}
	
	public static void logSecurity(String data) {
		DebugLog.log("Security", data);
	}

	public static void logAutoStart(String data) {
		DebugLog.log("AutoStart", data);
	}
	
	public static void logCloudCfg(String data) {
		DebugLog.log("CloudCfgLog", data);
	}
	
	public static void logRoot(String data) {
		DebugLog.log("ROOT", data);
	}
	public static void logGiftbox(String data) {
		DebugLog.log("GIFTBOX", data);
	}
	public static void logPreshow(String data) {
		DebugLog.log("PRESHOW", data);
	}
}
