/*
 * Accepts only directories when used with File.listFiles.
 */
package com.alterel.cleancloud.core.base;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
