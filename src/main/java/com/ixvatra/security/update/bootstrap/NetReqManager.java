/*
 * Schedules and drives downloads of the versions file. getInstance creates the singleton with its
 * HostCache and registers a private receiver plus an hourly inexact alarm. Each alarm goes through
 * GetVersionsReceiver to periodicCheck, which starts a download at most every 12 hours, while
 * forceCheck starts one at once. startDownload launches GetVersionsThread, which reports back
 * through onStatus: a finished download is parsed by HostCache and reported to the monitor, and an
 * unknown-host failure switches to a direct host URL and retries. The static currentUrl, localPath
 * and instance are shared with GetVersionsThread.
 */
package com.ixvatra.security.update.bootstrap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alterel.config.CleanConfigPrefs;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.DataUpdateManager;
import com.ixvatra.security.update.controller.UpdateController;
import com.ixvatra.security.update.request.zip.AutoUpLogger;
import com.alterel.cleancloud.core.base.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 定时从服务器下载升级信息文件的管理器
 */
public class NetReqManager implements DownloadStatusListener {
    //根协议文件地址相对路径
    private final String relativePath = "/alterel/getversions.php";
    
    //代理地址url
    private final String proxyUrl = "https://proxy.update.example/up/alterel/getversions.php";
    
    /**
     * Starts as the proxy URL and is swapped for a direct host URL after an unknown-host failure.
     * resetUrl restores it once a downloaded file has been processed.
     */
    static String currentUrl = null;
    static String localPath = null;
    /**
     * GetVersionsThread passes this as the download listener, so getInstance must run before any
     * download starts.
     */
    static NetReqManager instance = null;
    HostCache hostCache = null;
    private Context context;
    
    private BroadcastReceiver receiver;
    private static final String ACTION_GET_VERSIONS = "com.drarivik.alterel_get_versions";
    private IntentFilter intentFilter;
    private Intent intent;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    
    private ArrayList listeners; 
    
    private static final String TAG = "NetReqManager";
    
    
    private void initReceiverAndAlarm() {
        if(context != null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_GET_VERSIONS);
            /**
             * 定时检查新版本的广播接收器
             */
            receiver = new GetVersionsReceiver(this);
            // From API 33 a context-registered receiver must declare its export state; not
            // exported limits the action to this app.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
            intent = new Intent();
            intent.setAction(ACTION_GET_VERSIONS);
            // Setting the package makes the broadcast explicit to this app.
            intent.setPackage(context.getPackageName());
            
            // Newer Android releases require a mutability flag on PendingIntents.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device; the first alarm comes one hour from now, then roughly
            // hourly.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
        }
    }
    
    /**
     * 获取下载host
     * 
     * @return
     */
    public String pickHost(){
        String host = null;
        int length=hostCache.getHosts().size();
        if(0 >= length){
            return host;
        }
        // Rotates through hosts by wall-clock second. At 1,000,000,000 seconds with 3 hosts the
        // index is 1,000,000,000 % 3 = 1.
        long timestamp_seconds=(System.currentTimeMillis())/1000;
        host = (String) hostCache.getHosts().get((int)timestamp_seconds%length);
        AutoUpLogger.getInstance().log("get ip is :"+host);
        return host;
    }
        
    private NetReqManager(){
        context = MoSecurityApplication.getInstance().getApplicationContext();
        receiver = null;
        intentFilter = null;
        intent = null;
        pendingIntent = null;
        alarmManager = null;
        listeners = new ArrayList(); 
        currentUrl = proxyUrl;
        localPath = DataUpdateManager.getInstance().getFilePath("versions_get");
        listeners.add(new com.ixvatra.security.update.request.ItemDbDataRequest());
        listeners.add(new com.ixvatra.security.update.request.AdResourceRequest());
    }
   
    public static synchronized NetReqManager getInstance() {
        if(instance == null) {
            instance = new NetReqManager();
            // The cache is created before the alarm is set, so hosts start loading before any
            // scheduled download.
            instance.hostCache = new HostCache();
            instance.initReceiverAndAlarm();
        }
        
        return instance;
    }
    
    public void unregister()
    {
        if(  context!= null &&  receiver!=null) 
        {
            context.unregisterReceiver(receiver);
            releaseResources();
        }
    }
    
    private void releaseResources()
    {       
    
    }
    
    public void onResume()
    {
        
    }
    
    private void resetUrl() {
        currentUrl = proxyUrl;
    }

    private String buildHostUrl() {
        String url = null;
        int length=hostCache.getHosts().size();
        if(0 >= length){
            return url;
        }
        long timestamp_seconds=(System.currentTimeMillis())/1000;
        int index=hostCache.getHosts().size();
        if(0 != index){
            index = (int)timestamp_seconds%index;
        }
        // Uses plain http with the chosen address and the fixed relative path.
        url = "http://" + hostCache.getHosts().get(index) + relativePath;
        return url;
    }
        
    @Override
    public void onStatus(int nType, int code, int arg, Object pvParam) {
        try {
            String msg = "";
            // -1000 表示下载成功
            if (code != DownloadTask.CODE_OK) {
                if (null != pvParam && pvParam instanceof String) {
                    msg = (String) pvParam;
                    if (msg == null) {
                        msg = "";
                    }
                }
                UpdateLog.getInstance().trace("error msg = " + msg + " nType = " + nType);
            }

            if (nType == DownloadTask.STATE_START) {
                UpdateLog.getInstance().trace("type begin download");
            } else if (nType == DownloadTask.STATE_PROGRESS) {

            } else if (nType == DownloadTask.STATE_DONE) {
                UpdateLog.getInstance().trace("type end download");
                // Only a finished download with CODE_OK is parsed; any other final code goes to
                // onDownloadFailure.
                if (code == DownloadTask.CODE_OK) {
                    loadVersionsFile();
                } else {
                    onDownloadFailure(nType, code, arg, pvParam);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    private long lastRetryTime = 0;
    /**
     * 600000 ms is 10 minutes.
     */
    private static final long RETRY_INTERVAL = 600000;//10 * 60 * 1000;
    private void onDownloadFailure(int nType, int code, int arg, Object pvParam) {
        //需要更换地址的错误
        UpdateLog.getInstance().trace("download failure");
        // Retries only for an unknown-host error and at most once per RETRY_INTERVAL; other errors
        // are only logged.
        if (nType == DownloadTask.STATE_DONE && code == DownloadTask.ERR_UNKNOWN_HOST
                && System.currentTimeMillis() - lastRetryTime > RETRY_INTERVAL) {
            lastRetryTime = System.currentTimeMillis();
            currentUrl = buildHostUrl();
            startDownload();
            UpdateLog.getInstance().trace("download failure, because of unknow host");

        }
    }
    
    
    private void loadVersionsFile(){
        File verFile = new File(localPath);
        // A missing file is only logged. The FileReader below then throws and the exception is
        // caught, so nothing is parsed.
        if (!verFile.isFile() || !verFile.exists()){
            UpdateLog.getInstance().trace("not exist " + localPath);
        }            
        FileReader fileReader = null;
        try {
            UpdateLog.getInstance().trace("get version download Success");
            fileReader = new FileReader(verFile); 
            BufferedReader buffReader = new BufferedReader(fileReader);
            StringBuffer content = new StringBuffer();
            String line = null;
            // Lines are joined without separators before JSON parsing.
            while ((line = buffReader.readLine()) != null) {
                content.append(line);
            }
            String str = content.toString();
            if (hostCache.parseResponse(str)) {
                notifyMonitor();
            }
    
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
        // Runs whether parsing succeeds or fails, so the next download goes through the proxy URL
        // again.
        resetUrl();
    }
    
    private void notifyMonitor() {
        //trigger监控上报
        UpdateLog.getInstance().trace("NetReqManager triggerMonitor");
        // Events are posted in this order around the monitor report: mark stop, then the report
        // with the parsed data map, then download start.
        UpdateController.postEvent(UpdateController.EVENT_MARK_STOP);
        MonitorManager.getInstance().triggerMonitor(MonitorManager.MONITOR_TYPE_VERSIONS, hostCache.getDataMap(), null);
        UpdateController.postEvent(UpdateController.EVENT_DOWNLOAD_START);
    
    }
    /**
     * 定时检测
     */
    public void periodicCheck() {
    	// 12 * 60 * 60 * 1000 is 43,200,000 ms, or 12 hours. With a last check at time T and
    	// hourly alarms, the first alarm after T + 12h starts a download.
    	if(CleanConfigPrefs.getInstance(context).getLastVersionsCheckTime() + 12 * 60 * 60 * 1000 < System.currentTimeMillis()) {
    		startDownload();
    	}
    }
    
    /**
     * 强制检测
     */
    public void forceCheck() {
    	// Unlike periodicCheck, this ignores the last-check time.
    	UpdateController.postStart();
        startDownload();
    }
    
    private void startDownload() {
    	if(!NetworkUtils.isNetworkAvailable(context)) {
    		// With no network the attempt ends here: an error is posted and neither the stored
    		// flag nor the timestamp changes.
    		UpdateController.postCheckError(3);
    		return;
    	}
        CleanConfigPrefs.getInstance(context).setVersionsUpdated(false);
        // The check time is stored before the download runs, so a failed attempt still delays the
        // next periodic check by 12 hours.
        CleanConfigPrefs.getInstance(context).setLastVersionsCheckTime(System.currentTimeMillis());
        Thread getVersionsThread = new GetVersionsThread(this);
        getVersionsThread.setName("getversions");
        getVersionsThread.start(); 
    }
}
