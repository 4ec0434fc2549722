/*
 * Carried in a path item's extra field; its key is the dirquery lookup and storage key.
 */
package com.alterel.cleancloud.core.residual;

/**
 * Query keys of one residual path: hash is the digest of the whole relative path, key the path
 * key "digest(seg1)[+digest(seg2)[+rest]]" that the path query sends and the local store is keyed
 * by.
 */
public class PathHash {
    public String hash;
    public String key;
}
