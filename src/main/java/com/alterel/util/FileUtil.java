/*
 * Keeps one shared instance whose convertPath returns its argument unchanged, so path keys equal
 * the scanned paths.
 */
package com.alterel.util;

/**
 * Path form used when scan results are keyed by path. Paths are kept as the scan found them.
 */
public class FileUtil {
    private static final FileUtil INSTANCE = new FileUtil();

    public static FileUtil getInstance() {
        return INSTANCE;
    }

    public String convertPath(String path) {
        return path;
    }
}
