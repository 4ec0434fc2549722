package com.alterel.cleancloud;

/**
 * One package of a cache scan, asked in language; type starts at -1 and cleanType at
 * CleanTypes.typeNone.
 */
public class ScanEntry
{
	public String language;
	public PackageSource source;
	public int type = -1;
	public ItemGroup group;
	public int cleanType = CleanTypes.typeNone;
	public boolean ignored = false;
	public boolean checked = false;
	public Object tag = null;
}
