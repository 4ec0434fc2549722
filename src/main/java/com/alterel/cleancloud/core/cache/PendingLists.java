package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.ScanResultItem2;

import java.util.Collection;

/**
 * Working state of one package in a cache scan: the MD5 of its name (sent in the query) and the
 * path items the answer gave, per kind: paths ("d"), secondaryPaths ("f"), patterns ("dr") and
 * secondaryPatterns ("fr").
 */
class PendingLists {
    byte[] nameHash;
    Collection<ScanResultItem2> paths;
    Collection<ScanResultItem2> secondaryPaths;
    Collection<ScanResultItem2> patterns;
    Collection<ScanResultItem2> secondaryPatterns;
}
