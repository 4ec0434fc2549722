/*
 * Outcome of a bulk insert: whether it succeeded and how many rows went in.
 */
package com.alterel.cleancloud;

public class BulkInsertResult
{
	public boolean success;
	public int count;
}
