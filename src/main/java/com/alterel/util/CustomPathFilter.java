package com.alterel.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The folders present on external storage, for checking cloud rule paths against them. getPaths()
 * holds the lower-case names of the top-level folders, read once at construction;
 * matchesPath/matchesDir tell whether a path relative to the storage root exists. Names are
 * compared ignoring case, as on the device's external storage.
 */
public class CustomPathFilter {
    private final File root;
    private final List<String> paths = new ArrayList<String>();

    public CustomPathFilter() {
        root = Environment.getExternalStorageDirectory();
        File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    paths.add(child.getName().toLowerCase(Locale.ENGLISH));
                }
            }
        }
    }

    public List getPaths() {
        return paths;
    }

    /**
     * @param path relative to the storage root, e.g. "tencent/micromsg"
     */
    public boolean matchesPath(String path) {
        File current = root;
        for (String segment : path.split("/")) {
            if (segment.length() == 0) {
                continue;
            }
            File next = new File(current, segment);
            if (!next.exists()) {
                next = null;
                String[] names = current.list();
                if (names != null) {
                    for (String name : names) {
                        if (name.equalsIgnoreCase(segment)) {
                            next = new File(current, name);
                            break;
                        }
                    }
                }
                if (next == null) {
                    return false;
                }
            }
            current = next;
        }
        return current != root;
    }

    /** The same check as matchesPath, for one part of a '+'-joined path. */
    public boolean matchesDir(String dir) {
        return matchesPath(dir);
    }
}
