package com.alterel.cleancloud;

import java.util.Collection;

/**
 * kind starts at 0 and flag at -1; children stays null until assigned.
 */
public class ItemGroup
{
	public int kind;
	public int flag;
	public Collection children;
	public ItemGroup()
	{
		this.kind = 0;
		this.flag = -1;
	}
}
