/*
 * Browser-kind privacy item carrying a package name, status, browser name and a list of records,
 * read through getters.
 */
package com.alterel.privacy.scanitem;

import java.util.List;

/**
 * A browser's privacy record (the manager reads it; no cleaner in this tree produces one).
 */
public class BrowserItem extends BasePrivacyInfo {
	private String packageName;
	private int status;
	private String browserName;
	private List records;

	public BrowserItem() {
		super(INFO_TYPE.BROWSER_INFO);
	}

	public String getPackageName() {
		return packageName;
	}

	public int getStatus() {
		return status;
	}

	public String getBrowserName() {
		return browserName;
	}

	public List getRecords() {
		return records;
	}
}
