package com.ixvatra.security.update.request.zip;

import com.ixvatra.security.update.bootstrap.DownloadStatusListener;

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
        if (errCode != -1000) {
            if (obj != null && obj instanceof String) {
                msg = (String)obj;
            }
            AutoUpLogger.getInstance().log("error msg = " + msg + " nType = "
                    + nType);
        }

        if (nType == 3) {
            AutoUpLogger.getInstance().log("type end download");
            if (errCode == -1000) {
                AutoUpLogger.getInstance().log(
                        "xxxx success " + item.url + " spath = " + savePath);
            } else {
                AutoUpLogger.getInstance().log("aaa failure " + item.url);
                owner.allDownloadsOk = false;
            }
        }                
    }
}
