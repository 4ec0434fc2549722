/*
 * Finds the app's data folder through the package manager, picks the target from the item's check
 * type, and reports existence and recursive size through the callback before returning.
 */
package com.alterel.privacy.scanner;

import android.content.pm.PackageManager;

import com.alterel.privacy.scanitem.AppDataItem;

import java.io.File;

/**
 * Checks one app's private data: for checktype 1 the file or folder the row's path names inside
 * the app's data folder, otherwise the data folder itself. Found when it exists; the size is the
 * sum of its files. The callback is called once, on the caller's thread.
 */
public class AppDataScanTask {

	public void scan(PackageManager pm, AppDataItem item, ScanCallback callback) {
		File target = null;
		try {
			String dataDir = pm.getApplicationInfo(item.getPackageName(), 0).dataDir;
			if (dataDir != null) {
				target = item.getCheckType() == 1 ? new File(dataDir, item.getDataPath()) : new File(dataDir);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		boolean found = target != null && target.exists();
		callback.onResult(new ScanResult(found, found ? sizeOf(target) : 0), item);
	}

	/**
	 * A null listing marks a file or a folder that cannot be listed, whose own length is used;
	 * e.g. a folder holding 10 and 20 byte files gives 30.
	 */
	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}
}
