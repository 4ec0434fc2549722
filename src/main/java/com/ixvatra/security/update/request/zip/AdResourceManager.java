/*
 * Fetches the ad resource list and the items it names. startDownload records the sid and starts an
 * AdResourceDownloadThread, which downloads the list to zipPath with this singleton as listener.
 * On a successful finish, onStatus reads the file as JSON, lets ItemListParser build the items and
 * passes them to ZipItemsDownloader, then records either a failure flag or the sid in
 * CleanConfigPrefs. An unknown-host failure retries at most once per ten minutes against a host
 * picked by NetReqManager.
 */
package com.ixvatra.security.update.request.zip;

import android.content.Context;

import com.alterel.config.CleanConfigPrefs;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.DataUpdateManager;
import com.ixvatra.security.update.bootstrap.DownloadStatusListener;
import com.ixvatra.security.update.bootstrap.DownloadTask;
import com.ixvatra.security.update.bootstrap.NetReqManager;
import com.ixvatra.security.update.bootstrap.UpdateLog;
import com.alterel.cleancloud.core.base.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AdResourceManager implements DownloadStatusListener {
    /**
     * Package-visible so the download thread can pass the singleton as its listener; set only by
     * getInstance.
     */
    static AdResourceManager instance = null;
    /**
     * Time of the last unknown-host retry in milliseconds; starting at 0 lets the first such
     * failure retry at once.
     */
    private long lastRetryTime = 0l;
    private String baseHost ="http://www.resource-host.example";
    private String apiPath = "/api/GetRes";
    /**
     * Current request url; a retry swaps in a picked host, and every finished download puts the
     * default back.
     */
    String url = baseHost + apiPath;
    private Context context =null;
    ItemListParser itemParser = null;
    /**
     * File the list is downloaded to; extractZip reads it back line by line as JSON text.
     */
    String zipPath = null;
    /**
     * Set by startDownload; saved to CleanConfigPrefs after the items download, and needed for a
     * retry.
     */
    private String sid = null;

    private AdResourceManager() {
        context = MoSecurityApplication.getInstance().getApplicationContext();
        zipPath = DataUpdateManager.getInstance().getPath("downloadzipsdes");
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdResourceManager getInstance() {
        if (instance == null) {
            instance = new AdResourceManager();
        }
        return instance;
    }
        
    @Override
    public void onStatus(int nType, int error, int arg, Object obj) {
        try {
            String msg = "";
            // Any non-OK code is logged, with obj as the message when it is a String, before the
            // state is handled.
            if (error != DownloadTask.CODE_OK) {
                if (obj != null && obj instanceof String) {
                    msg = (String)obj;
                }
                AutoUpLogger.getInstance().log("error msg = " + msg + " nType = "
                            + nType);
            }
        
            if (nType == DownloadTask.STATE_START) {
                UpdateLog.getInstance().trace("type begin download");
            } else if (nType == DownloadTask.STATE_PROGRESS) {
            } else if (nType == DownloadTask.STATE_DONE) {
                // Restores the default url after every finished download, so a picked retry host
                // serves one request only.
                this.url = baseHost + apiPath;
                AutoUpLogger.getInstance().log(" downloadzipmananger type end download");
                if (error == DownloadTask.CODE_OK) {
                    extractZip();
                } else {
                    onDownloadFailure(nType, error, arg, obj);
                }
            }        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Each call starts a new download thread, which reads url and zipPath when it runs.
     */
    public void startDownload(String sid) {
        this.sid = sid;
        if (NetworkUtils.isNetworkAvailable(context)||url == null) {
            AdResourceDownloadThread adDownload = new AdResourceDownloadThread(this);
            adDownload.setName("getAdresource");
            adDownload.start();            
        }
    }
    private void extractZip() {
        AutoUpLogger.getInstance().log("DownloadZipManager: download zip file success");
        File file = new File(zipPath);
        if (!file.isFile() || !file.exists()) {
            AutoUpLogger.getInstance().log("not exist " + zipPath);
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // Lines are joined without their line breaks, so the JSON reaches the parser as one
            // string.
            StringBuffer jsonBuf = new StringBuffer();
            while ((tempString = reader.readLine()) != null) {
                jsonBuf.append(tempString);
            }
            String jsonStr = jsonBuf.toString();
            AutoUpLogger.getInstance().log(" dataParser of jsonStr " + jsonStr);
            // A parse failure leaves both the failure flag and the stored sid untouched.
            if (itemParser.parse(jsonStr)) {
                // downloadItems returns false for a bad id, a wifi-only item without Wi-Fi, or a
                // reported download error; any of these marks the ad resource as failed. Otherwise
                // a non-empty sid is stored.
                if (!ZipItemsDownloader.getInstance().downloadItems(itemParser.getItems())) {
                    CleanConfigPrefs.getInstance(context).setAdResourceFailed(true);
                } else {
                    if (sid != null && sid.length() > 0) {
                        CleanConfigPrefs.getInstance(context).setAdResourceSid(sid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex)  {
                    ex.printStackTrace();
                }
            }
        }
    }
    private void onDownloadFailure(int type ,int error, int arg, Object obj) {
        AutoUpLogger.getInstance().log("download failure");
        // Only an unknown-host failure can retry; other errors are just logged.
        if (type == DownloadTask.STATE_DONE && 
                error == DownloadTask.ERR_UNKNOWN_HOST){ // 未知host 出错 尝试按照格式拼接url进行重试
            long timeSpan = System.currentTimeMillis() - lastRetryTime;
            // Example: a failure 5 minutes after the last retry gives 300000 ms, below 600000, so
            // no retry happens; at 11 minutes it retries and restamps the time. Without a sid
            // there is never a retry.
            if (timeSpan > 10*60*1000 && sid != null){
                lastRetryTime = System.currentTimeMillis();
                // The thread that startDownload starts uses this url, and the url is reset to the
                // default when that download finishes.
                url = buildUrl();
                startDownload(sid);
                AutoUpLogger.getInstance().log("DownloadZipManager  download failure, because of unknow host");
            }
        }
    }
    private String buildUrl() {
        // Joins a host from NetReqManager with the same API path the default url uses.
        return "http://" + NetReqManager.getInstance().pickHost() + apiPath;
    }
}
