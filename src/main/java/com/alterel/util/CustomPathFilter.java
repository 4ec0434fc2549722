/*
 * Takes a snapshot of installed package names once, at construction, from AppCacheManager's
 * package list. Packages installed or removed later are not seen until a new instance is made.
 */
package com.alterel.util;

import android.content.pm.PackageInfo;

import com.alterel.func.cache.AppCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages installed on the device, for checking the owners that cloud rules name (a rule's
 * owner list and owner patterns hold package names). getPaths() holds the installed package
 * names, read once at construction; matchesPath/matchesDir tell whether a package is installed.
 */
public class CustomPathFilter {
    private final List<String> paths = new ArrayList<String>();

    public CustomPathFilter() {
        for (Object o : AppCacheManager.getInstance().getPackageInfoList()) {
            paths.add(((PackageInfo) o).packageName);
        }
    }

    /**
     * Returns the internal list itself, so a change made by a caller alters later matches.
     */
    public List getPaths() {
        return paths;
    }

    /**
     * @param path a package name, e.g. "com.foo"
     */
    public boolean matchesPath(String path) {
        // Exact, case-sensitive lookup over the whole list: "com.foo" matches neither
        // "com.foo.bar" nor "COM.FOO".
        return paths.contains(path);
    }

    /** The same check as matchesPath, for one part of a '+'-joined owner list. */
    public boolean matchesDir(String dir) {
        return matchesPath(dir);
    }
}
