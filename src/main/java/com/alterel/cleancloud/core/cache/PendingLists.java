/*
 * Each list stays null when the answer has no items of its kind; RecordStore saves a null list as
 * a null column and reads an empty column back as null.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CachePathItem;

import java.util.Collection;

/**
 * Working state of one package in a cache scan: the MD5 of its name (sent in the query) and the
 * path items the answer gave, per kind: paths ("d"), secondaryPaths ("f"), patterns ("dr") and
 * secondaryPatterns ("fr").
 */
class PendingLists {
    byte[] nameHash;
    Collection<CachePathItem> paths;
    Collection<CachePathItem> secondaryPaths;
    Collection<CachePathItem> patterns;
    Collection<CachePathItem> secondaryPatterns;
}
