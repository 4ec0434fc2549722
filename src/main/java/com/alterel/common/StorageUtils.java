/*
 * Derives storage roots from the app's external files folder on each volume: each mounted one is
 * cut before its "/Android/" part, and getSecondaryPaths drops the primary root from that list.
 */
package com.alterel.common;

import android.os.Environment;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the root folders of the mounted external storage volumes.
 */
public class StorageUtils {

    private static final String APP_DIR = File.separator + "Android" + File.separator;

    /**
     * Roots of every mounted volume, primary first, e.g. "/storage/emulated/0" and
     * "/storage/1234-ABCD". They are found from the app's external files folder on each volume.
     */
    public List<String> getMountedPaths() {
        List<String> paths = new ArrayList<String>();
        File[] dirs = MoSecurityApplication.getInstance().getExternalFilesDirs(null);
        for (File dir : dirs) {
            // the array holds null for a volume that is not available
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // For example, "/storage/1234-ABCD/Android/data/<package>/files" is cut at index 18,
            // leaving "/storage/1234-ABCD"; if "/Android/" is missing (-1) or at 0, the whole path
            // is kept, so no empty root is added.
            int end = path.indexOf(APP_DIR);
            paths.add(end > 0 ? path.substring(0, end) : path);
        }
        return paths;
    }

    /**
     * Roots of the mounted volumes other than the primary external storage.
     */
    public List<String> getSecondaryPaths() {
        List<String> paths = getMountedPaths();
        // Removal matches by string equality, and only the first equal entry is removed.
        paths.remove(Environment.getExternalStorageDirectory().getAbsolutePath());
        return paths;
    }
}
