/*
 * Worker thread that downloads the ad resource list for AdResourceManager. It reads the manager's
 * current url and zipPath, appends the query parameters from ApiParams, and downloads into zipPath
 * with the manager singleton as listener, so completion is handled in AdResourceManager.onStatus.
 * Exceptions are only printed.
 */
package com.ixvatra.security.update.request.zip;

import com.alterel.api.ApiParams;
import com.ixvatra.security.update.bootstrap.HttpDownloadTask;

class AdResourceDownloadThread extends Thread {
    final AdResourceManager manager;
    AdResourceDownloadThread(AdResourceManager m) {
        manager = m;
    }
    @Override
    public void run() {
        try {
            // Created here on first use so that extractZip has a parser when the download
            // completes.
            if (this.manager.itemParser == null) {
                this.manager.itemParser = new ItemListParser();
            }
            
            AutoUpLogger.getInstance().log("GetAdResource, begin, url = " + this.manager.url + " path = "
                        +  this.manager.zipPath);
            HttpDownloadTask getAdTask = new HttpDownloadTask();
            String urlParam = ApiParams.mapUrl(this.manager.url) + ApiParams.getQueryParams();
            AutoUpLogger.getInstance().log("GetAdResource, begin, url = " +  urlParam);
            getAdTask.download(urlParam,  
                   this.manager.zipPath, AdResourceManager.instance, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }                
    }
}
