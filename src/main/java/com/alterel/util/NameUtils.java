package com.alterel.util;

import java.util.Locale;

/**
 * Key form of a scan name, as folder names are stored in cloud rules (lower case).
 */
public class NameUtils {
    public static String toKey(String name) {
        return name.toLowerCase(Locale.ENGLISH);
    }
}
