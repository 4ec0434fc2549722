/*
 * Downloads the zip items listed in the ad resource JSON, one folder per item id under the
 * zipfiles directory. For each item it checks that the id stays inside that directory, compares
 * the offered version with the one ZipFileManager reads from the existing folder, and honours a
 * wifi-only condition. It then deletes the old folder and starts a ZipDownloadTask given the
 * item's md5. The shared allDownloadsOk flag collects failures for the caller.
 */
package com.ixvatra.security.update.request.zip;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.DataUpdateManager;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.update.bootstrap.ZipDownloadTask;
import com.ixvatra.security.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ZipItemsDownloader {
    private static ZipItemsDownloader instance = null;
    private Context context = null;
    private String zipDir = null;
    /**
     * Package-visible so ZipItemDownloadListener can clear it; every downloadItems call resets it
     * to true.
     */
    boolean allDownloadsOk = true;

    private ZipItemsDownloader() {
        context = MoSecurityApplication.getInstance().getApplicationContext();
        zipDir = DataUpdateManager.getInstance().getPath(null) + "zipfiles" + File.separator;
        File fdir = new File(zipDir);
        // mkdirs returns false when the directory already exists, so the failure log also appears
        // on every later start.
        boolean res = fdir.mkdirs();
        if (res) {
            AutoUpLogger.getInstance().log(" mkdir success " + zipDir);
        } else {
            AutoUpLogger.getInstance().log(" mkdir failure " + zipDir);
        }
    }

    public static synchronized ZipItemsDownloader getInstance() {
        if (instance == null) {
            instance = new ZipItemsDownloader();
        }
        return instance;
    }

    public boolean downloadItems(ArrayList items) {
        allDownloadsOk = true;
        for (int i = 0; i < items.size(); i++) {
            ZipItem item = (ZipItem) items.get(i);
            item.prepare();
            String url = item.url;
            String spath = zipDir + item.id;
            // An id such as ../other would resolve outside zipDir; such items are skipped and
            // counted as failures.
            if (!isInsideZipDir(spath)) {
                AutoUpLogger.getInstance().log(
                        " ZipItemsDownload invalid item id " + item.id);
                allDownloadsOk = false;
                continue;
            }

            //
            // now the version set as ver
            //
            String oldVersion = ZipFileManager.getInstance().getVersion(
                    item.id);

            // Only a newer offered version downloads; equal or older versions are skipped without
            // counting as failures. When no folder exists, oldVersion is null and the result rests
            // on VersionUtils.
            if (VersionUtils.compareVersions(item.version, oldVersion) > 0) {
                AutoUpLogger.getInstance().log(
                        " oldv = " + oldVersion + " newv = " + item.version);
                ZipDownloadTask task = new ZipDownloadTask(item.md5);
                // downlaod conditions check
                if (null != item.allow && item.allow.equals("wifi")
                        && !NetworkUtil.isWifiConnected(context)) {
                    AutoUpLogger.getInstance().log(
                            " ZipItemsDownload can't download for have no wifi "
                                    + item.id);
                    allDownloadsOk = false;
                    continue;
                }
                // delete old version zip
                ZipFileManager.getInstance().deleteZip(item.id);
                AutoUpLogger.getInstance().log(
                        " ZipItemsDownload can download  " + item.id);
                AutoUpLogger.getInstance().log("surl=" + url);
                // The listener reports a failed finish by clearing allDownloadsOk.
                task.download(url, spath, new ZipItemDownloadListener(this,
                        item, spath), null);
            } else {
                AutoUpLogger.getInstance().log(
                        " oldv = " + oldVersion + " newv = " + item.version);
            }
        }
        // True only if no item was rejected here and no listener had reported a failure by the
        // time the loop ended.
        return allDownloadsOk;
    }

    private boolean isInsideZipDir(String path) {
        try {
            String base = new File(zipDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs whether an item path exists and lists the files directly inside it.
     */
    private void logDirContents(String spath) {
        AutoUpLogger.getInstance().log(" spath = " + spath);
        File itemDir = new File(spath);
        if (itemDir.exists()) {
            AutoUpLogger.getInstance().log(" spath = " + spath + " is exist");
        }
        if (itemDir.isDirectory()) {
            AutoUpLogger.getInstance().log(" spath = " + spath + "is directly");
            File[] files = itemDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                AutoUpLogger.getInstance().log(
                        "unziped file " + files[i].getPath());
            }
        }
    }

}
