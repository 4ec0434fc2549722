/*
 * Canonicalises paths so they can be compared, and falls back to the given text when the file
 * system cannot resolve it.
 */
package com.alterel.logging.path.resolve;

import java.io.File;
import java.io.IOException;

/**
 * Brings paths to one comparable form, so that "/sdcard/x" and "/storage/emulated/0/x" match.
 */
public final class PathResolver {

    private PathResolver() {
    }

    /**
     * The canonical path (links followed), keeping a trailing separator the input had. The input
     * comes back unchanged when it cannot be resolved.
     */
    public static String resolve(String path) {
        try {
            String resolved = new File(path).getCanonicalPath();
            // The canonical form drops a trailing separator, so "/sdcard/x/" would come back
            // without it; adding it back keeps the caller's folder form.
            if (path.endsWith(File.separator) && !resolved.endsWith(File.separator)) {
                resolved += File.separator;
            }
            return resolved;
        } catch (IOException e) {
            return path;
        }
    }
}
