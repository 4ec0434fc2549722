/*
 * Value object for one app-data privacy check, filled through setters and read by AppDataScanTask
 * for its package, check type and data path.
 */
package com.alterel.privacy.scanitem;

import android.content.Context;

/**
 * One kind of private data an installed app holds, from a privacy_new row. The tips text is its
 * name; path (set for checktype 1) names the data inside the app's data folder.
 */
public class AppDataItem extends BasePrivacyInfo {
	private String packageName;
	private String appName;
	private int checkType;
	private boolean priority;
	private String path;
	private long size;

	public AppDataItem(Context context) {
		super(INFO_TYPE.APP_DATA_INFO);
	}

	/**
	 * Stores the tips in the inherited name, so getName returns them.
	 */
	public void setTips(String tips) {
		setName(tips);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	/**
	 * Relative to the app's data folder, and only read by the scan when checkType is 1.
	 */
	public String getDataPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
