/*
 * Computes MD5 keys for cloud lookups: computeHash gives the raw bytes, hash and hashName
 * hex-encode them, and digest wraps hash with a new digest for one-off use. The methods that take
 * a digest reset it first, so one MessageDigest can serve many calls on a single thread.
 */
package com.alterel.cleancloud.core.util;

import com.ixvatra.security.update.CodecUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of the cloud keys. Folder names are lower-cased before hashing, so the keys do not
 * depend on the case a folder has on storage; package names are hashed as given.
 */
public class DigestUtil {

    /**
     * A fresh MD5 digest, or null when the platform has none.
     */
    public static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The 16 raw MD5 bytes of a package name, as the package query sends them.
     */
    public static byte[] computeHash(MessageDigest digest, String name) {
        // reset drops any partial input left on a reused digest, so the result depends only on
        // name.
        digest.reset();
        return digest.digest(name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 32 lower-case hex digits of the MD5 of the lower-cased folder name or path.
     */
    public static String hash(MessageDigest digest, String name) {
        // Lower-casing makes "Foo" and "foo" give the same key; hashName skips it, so package keys
        // stay exact to case.
        return CodecUtils.toHex(computeHash(digest, name.toLowerCase()));
    }

    /**
     * 32 lower-case hex digits of the MD5 of a package name.
     */
    public static String hashName(MessageDigest digest, String name) {
        return CodecUtils.toHex(computeHash(digest, name));
    }

    /**
     * Same value as hash, with a digest of its own.
     */
    public static String digest(String name) {
        return hash(createDigest(), name);
    }

}
