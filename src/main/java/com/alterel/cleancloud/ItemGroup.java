package com.alterel.cleancloud;

import java.util.Collection;

/**
 * kind starts at 0 and the package id at -1; children stays null until assigned.
 */
public class ItemGroup
{
	public int kind;
	public int pkgId;
	public Collection children;
	public ItemGroup()
	{
		this.kind = 0;
		this.pkgId = -1;
	}
}
