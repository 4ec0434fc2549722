/*
 * Builds a DirContent for one path by listing it once and sorting each name by whether it is a
 * directory. listDir runs the same listing without the counts.
 */
package com.alterel.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists one directory, split into sub-directories and files.
 */
public class DirLister {

    /**
     * @return the listing, or null when path is not a readable directory
     */
    public static DirContent listDir(String path) {
        return listDirWithStat(path, null);
    }

    /**
     * As listDir; when stat is given, stat[0] receives the number of sub-directories and stat[1]
     * the number of files.
     */
    public static DirContent listDirWithStat(String path, long[] stat) {
        // File.list returns null for a missing path, a non-directory or an unreadable one, and the
        // caller sees that as a null listing.
        String[] names = new File(path).list();
        if (names == null) {
            return null;
        }
        List<String> all = new ArrayList<String>(names.length);
        List<String> dirs = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        for (String name : names) {
            all.add(name);
            // Each child is tested on disk, so a name that vanished between the listing and this
            // test lands in files.
            if (new File(path, name).isDirectory()) {
                dirs.add(name);
            } else {
                files.add(name);
            }
        }
        // stat must have at least two slots when it is given.
        if (stat != null) {
            stat[0] = dirs.size();
            stat[1] = files.size();
        }
        return new DirContent(all, dirs, files);
    }
}
