/*
 * Scan mode values, numbered the reverse way from ScanFlags.
 */
package com.alterel.cleancloud;

public class ScanModes
{
	public static final int typeFirst = 2;
	public static final int typeSecond = 1;
}
