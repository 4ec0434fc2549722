package com.alterel.util;

/**
 * Key form of a package name in the cache1 rule tables (cache1_t_pkgname.val): the same encoding
 * as KeyEncoder.
 */
public class PackageNameUtil {
    public static String convert(String packageName) {
        return KeyEncoder.encode(packageName);
    }
}
