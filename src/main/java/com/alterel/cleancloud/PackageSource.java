/*
 * The name is the package key that RecordStore looks answers up by.
 */
package com.alterel.cleancloud;

/**
 * Category number and name; ScanEntry.source holds one.
 */
public class PackageSource
{
	public int category;
	public String name;
}
