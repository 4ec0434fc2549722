/*
 * Process-wide filter built once from JunkFolderConfig's white list; reload rebuilds the set and
 * swaps it in through a volatile field, so isFiltered never sees a half-built set.
 */
package com.alterel.rubbish;

import com.alterel.logging.JunkFolderConfig;
import com.alterel.logging.path.util.PathUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Folders that must not be reported as junk of a type. For empty folders (type 3) these are the
 * white-listed folders of JunkFolderConfig, compared ignoring case and with a trailing separator.
 */
class JunkFilter {
    static final int TYPE_EMPTY_FOLDER = 3;
    private static final JunkFilter sInstance = new JunkFilter();
    private volatile Set whiteDirs = new HashSet();

    private JunkFilter() {
        reload();
    }

    static JunkFilter getInstance() {
        return sInstance;
    }

    void reload() {
        Set dirs = new HashSet();
        ArrayList list = new JunkFolderConfig().getWhiteList();
        if (list != null) {
            for (Object dir : list) {
                dirs.add(key((String) dir));
            }
        }
        whiteDirs = dirs;
    }

    boolean isFiltered(int type, String dir, Object extra) {
        // Other types are never filtered; e.g. "/Storage/Emulated/0/DCIM" matches a white-list
        // entry "/storage/emulated/0/DCIM".
        return type == TYPE_EMPTY_FOLDER && whiteDirs.contains(key(dir));
    }

    private static String key(String dir) {
        // Locale.ENGLISH keeps lower-casing the same whatever the device locale.
        return PathUtil.appendSeparator(dir).toLowerCase(Locale.ENGLISH);
    }
}
