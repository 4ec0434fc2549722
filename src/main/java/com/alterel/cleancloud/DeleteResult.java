/*
 * Outcome of a delete: a success flag and the number of rows removed.
 */
package com.alterel.cleancloud;

public class DeleteResult
{
	public boolean success;
	public int count;
}
