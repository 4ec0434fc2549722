/*
 * Finds the next level of folders to query once answers arrive. For each answered folder whose
 * rule marks it as shared, it lists the subfolders on storage and keeps those not yet queried in
 * the current scan. ResidualCacheSync supplies both the running-scan check and the record of
 * queried paths, so a path is returned at most once per scan.
 */
package com.alterel.cleancloud.core.residual;

import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.core.base.DirectoryFilter;
import com.alterel.cleancloud.core.base.PathCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Picks the folders to query one level deeper: the subfolders of answered folders whose rule kind
 * is KIND_SHARED (a folder several apps use, whose subfolders each belong to one app).
 */
class ResidualResultFilter {
    static final int KIND_SHARED = 3;

    /**
     * @return relative paths not queried before in this scan, or null when none (and always when
     *         no scan is running)
     */
    static Collection<String> collectUncached(Collection<ScanResultItem> items, PathCache pathCache,
            ResidualCacheSync cacheSync) {
        if (cacheSync.getSource() == null) {
            return null;
        }
        ArrayList<String> paths = null;
        for (ScanResultItem item : items) {
            if (item.type != 0 || item.rule == null || item.rule.kind != KIND_SHARED) {
                continue;
            }
            // item.path is relative: prefixRoot makes it absolute for listing, while the relative
            // form is used to build the new paths. listFiles gives null for a missing or
            // unreadable folder, and that folder is skipped.
            File[] children = new File(pathCache.prefixRoot(item.path)).listFiles(new DirectoryFilter());
            if (children == null) {
                continue;
            }
            for (File child : children) {
                // For example, item "a" with subfolders "b" and "c" gives "a/b" and "a/c";
                // markQueried records each one, so a second shared answer for "a" in the same scan
                // adds nothing.
                String path = item.path + File.separator + child.getName();
                if (cacheSync.markQueried(path)) {
                    if (paths == null) {
                        paths = new ArrayList<String>();
                    }
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
