/*
 * Builds the empty-folder scan's path lists from the external storage directory: one list of roots
 * to scan, and a white list of the root plus its standard public folders. Each call builds a new
 * list, so a caller may change what it gets.
 */
package com.alterel.logging;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Folders the empty-folder scan works with: the roots it looks under, and the folders it must never
 * report or merge as empty (the storage root and the standard public folders).
 */
public class JunkFolderConfig {

    /**
     * Names relative to the storage root that getWhiteList joins onto it, so the white list always
     * has one entry more than this array.
     */
    private static final String[] PUBLIC_FOLDERS = {
            "Android",
            Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_RINGTONES,
    };

    /**
     * Roots whose sub-folders are checked for emptiness: the external storage root.
     */
    public ArrayList<String> getScanFolders() {
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return folders;
    }

    /**
     * Absolute paths of the external storage root and its standard public folders.
     */
    public ArrayList<String> getWhiteList() {
        File root = Environment.getExternalStorageDirectory();
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(root.getAbsolutePath());
        for (String name : PUBLIC_FOLDERS) {
            // The name is joined with the platform separator, e.g. root /storage/emulated/0 and
            // DCIM give /storage/emulated/0/DCIM.
            folders.add(new File(root, name).getAbsolutePath());
        }
        return folders;
    }
}
