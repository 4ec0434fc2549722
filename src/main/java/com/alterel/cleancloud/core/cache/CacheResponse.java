/*
 * Parsed reply: items holds CacheResponseItem objects in reply order, status is 0, -1 or -2, and
 * message is set only with -2.
 */
package com.alterel.cleancloud.core.cache;

import java.util.Collection;

public class CacheResponse
{
    Collection items;
    public int status;
    public String message;
}
