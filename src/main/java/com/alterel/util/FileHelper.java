/*
 * Resolves a file to its canonical form through File.getCanonicalFile, which throws IOException
 * when the filesystem cannot be queried.
 */
package com.alterel.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for the rule-DB cache lookup.
 */
public class FileHelper {
    /**
     * @return the canonical file (symbolic links resolved)
     */
    public static File resolveFile(File file) throws IOException {
        return file.getCanonicalFile();
    }
}
