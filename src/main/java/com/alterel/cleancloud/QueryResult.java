/*
 * Outcome of a query: a success flag and the Cursor of matching rows.
 */
package com.alterel.cleancloud;

import android.database.Cursor;

public class QueryResult
{
	public boolean success;
	public Cursor cursor;
}
