/*
 * Carried in a query result's extra field and read there as the pkgquery lookup key.
 */
package com.alterel.cleancloud.core.residual;

/**
 * Query key of a package-name query: the digest of the package name.
 */
class NameHash {
    String hash;
}
