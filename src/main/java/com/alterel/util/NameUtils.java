/*
 * Lower-cases with Locale.ENGLISH so that the key does not depend on the device locale, such as
 * Turkish casing rules.
 */
package com.alterel.util;

import java.util.Locale;

/**
 * Key form of a scan name, as cloud rules store names such as owner packages (lower case).
 */
public class NameUtils {
    public static String toKey(String name) {
        return name.toLowerCase(Locale.ENGLISH);
    }
}
