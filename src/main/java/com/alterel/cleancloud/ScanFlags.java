/*
 * Scan flag values; typeFirst is 1 here but 2 in ScanModes.
 */
package com.alterel.cleancloud;

public class ScanFlags
{
	public static final int typeFirst = 1;
	public static final int typeSecond = 2;
}
