/*
 * Immutable result of one app-data check: the found flag and total byte size, 0 when not found.
 */
package com.alterel.privacy.scanner;

/**
 * Whether an app holds the private data an AppDataItem describes, and its size in bytes.
 */
public class ScanResult {
	private boolean found;
	private long size;

	public ScanResult(boolean found, long size) {
		this.found = found;
		this.size = size;
	}

	public boolean isFound() {
		return found;
	}

	public long getSize() {
		return size;
	}
}
