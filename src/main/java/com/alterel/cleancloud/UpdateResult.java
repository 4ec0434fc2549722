/*
 * Outcome of an update: a success flag and the number of rows changed.
 */
package com.alterel.cleancloud;

public class UpdateResult
{
	public boolean success;
	public int count;
}
