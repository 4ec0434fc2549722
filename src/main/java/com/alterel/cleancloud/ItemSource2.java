package com.alterel.cleancloud;

/**
 * Category number and name; ScanEntry.source holds one.
 */
public class ItemSource2
{
	public int category;
	public String name;
}
