/*
 * Outcome of an insert: a success flag and the Uri the provider returned.
 */
package com.alterel.cleancloud;

import android.net.Uri;

public class InsertResult
{
	public boolean success;
	public Uri uri;
}
