/*
 * Keeps one shared instance whose translate adds a leading separator only where one is missing.
 */
package com.alterel.util;

import android.text.TextUtils;

/**
 * Turns a path stored in the cache1 rule table into a path relative to the external storage root,
 * starting with a separator, so that it can be appended to the root. Empty values stay empty.
 */
public class PathTranslator {
    private static final PathTranslator INSTANCE = new PathTranslator();

    public static PathTranslator getInstance() {
        return INSTANCE;
    }

    public String translate(String dbPath) {
        // For example, "a/b" becomes "/a/b", while "/a/b", an empty string and null come back
        // unchanged.
        if (TextUtils.isEmpty(dbPath) || dbPath.startsWith("/")) {
            return dbPath;
        }
        return "/" + dbPath;
    }
}
