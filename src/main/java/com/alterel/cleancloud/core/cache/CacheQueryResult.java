/*
 * Holds the status, error text and parsed rule list that CacheRecordCodec.parseResult produces.
 */
package com.alterel.cleancloud.core.cache;

import java.util.Collection;

class CacheQueryResult {
    public int status;
    public String error;
    // holds RuleInfo entries
    Collection items;
}
