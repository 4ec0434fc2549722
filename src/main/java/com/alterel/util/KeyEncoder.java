/*
 * Turns a package name into its DB key by passing a digest from DigestUtil.createDigest, created
 * afresh on each call, to hashName.
 */
package com.alterel.util;

import com.alterel.cleancloud.core.util.DigestUtil;

/**
 * Key form of a package name in the data DBs (e.g. cachew.pkgname, cache1_t_pkgname.val): the
 * lower-case hex MD5 of the name's UTF-8 bytes.
 */
public class KeyEncoder {
    public static String encode(String packageName) {
        return DigestUtil.hashName(DigestUtil.createDigest(), packageName);
    }
}
