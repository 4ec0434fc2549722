package com.alterel.logging.path.util;

import java.io.File;

/**
 * Trailing-separator handling for folder paths.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** "/a/b/" gives "/a/b"; the root "/" stays as it is. */
    public static String removeSeparator(String path) {
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** "/a/b" gives "/a/b/". */
    public static String appendSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
