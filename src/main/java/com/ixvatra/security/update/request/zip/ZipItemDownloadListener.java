/*
 * Download listener for a single ZipItem, created by ZipItemsDownloader.downloadItems. It logs
 * errors, and when a download finishes with a non-OK code it clears the owner's allDownloadsOk
 * flag, which downloadItems resets to true at its start and returns at its end. savePath appears
 * only in the success log.
 */
package com.ixvatra.security.update.request.zip;

import com.ixvatra.security.update.bootstrap.DownloadStatusListener;
import com.ixvatra.security.update.bootstrap.DownloadTask;

class ZipItemDownloadListener implements DownloadStatusListener {
    final ZipItemsDownloader owner;
    final ZipItem item;
    final String savePath;
    
    ZipItemDownloadListener(ZipItemsDownloader owner, ZipItem ite, String path) {
        this.owner = owner;
        this.item = ite;
        this.savePath = path;
    }
    @Override
    public void onStatus(int nType, int errCode, int arg, Object obj) {
        String msg = "";
        if (errCode != DownloadTask.CODE_OK) {
            if (obj != null && obj instanceof String) {
                msg = (String)obj;
            }
            AutoUpLogger.getInstance().log("error msg = " + msg + " nType = "
                    + nType);
        }

        if (nType == DownloadTask.STATE_DONE) {
            AutoUpLogger.getInstance().log("type end download");
            if (errCode == DownloadTask.CODE_OK) {
                AutoUpLogger.getInstance().log(
                        "xxxx success " + item.url + " spath = " + savePath);
            } else {
                AutoUpLogger.getInstance().log("aaa failure " + item.url);
                owner.allDownloadsOk = false;
            }
        }                
    }
}
