package com.alterel.cleancloud;

/**
 * No value 2 is defined; typeNone is the default in ScanEntry and CachePathItem.
 */
public class CleanTypes
{
	public static final int typeNone = 0;
	public static final int typeFirst = 1;
	public static final int typeThird = 3;
}
