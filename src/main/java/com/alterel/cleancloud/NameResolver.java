/*
 * Maps a path to a resolved string through one call.
 */
package com.alterel.cleancloud;

public interface NameResolver
{
	String resolve(String path);
}
