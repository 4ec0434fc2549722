/*
 * Outcome of getType: a success flag and the type string that was found.
 */
package com.alterel.cleancloud;

public class GetTypeResult
{
	public boolean success;
	public String type;
}
