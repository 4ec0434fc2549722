/*
 * Provider-style contract whose query, insert, bulkInsert, delete, update and getType calls each
 * return a result object with a success flag. isCleanUri lets a caller test a Uri before routing
 * it here.
 */
package com.alterel.cleancloud;

import android.content.ContentValues;
import android.net.Uri;

public interface CloudProvider
{
	QueryResult query(Uri uri, String[] projection, String where, String[] args, String sortOrder);
	InsertResult insert(Uri uri, ContentValues values);
	BulkInsertResult bulkInsert(Uri uri, ContentValues[] values);
	DeleteResult delete(Uri uri, String where, String[] args);
	UpdateResult update(Uri uri, ContentValues values, String where, String[] args);
	boolean isCleanUri(Uri uri);
	GetTypeResult getType(Uri uri);
}
