/*
 * Forwards both trailing-separator operations to FileReplacer, so null or empty paths get whatever
 * handling FileReplacer gives them.
 */
package com.alterel.logging.path.util;

import com.ixvatra.security.update.FileReplacer;

/**
 * Trailing-separator handling for folder paths.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** "/a/b/" gives "/a/b"; the root "/" stays as it is. */
    public static String removeSeparator(String path) {
        return FileReplacer.trimSlash(path);
    }

    /** "/a/b" gives "/a/b/". */
    public static String appendSeparator(String path) {
        return FileReplacer.formatDirPath(path);
    }
}
