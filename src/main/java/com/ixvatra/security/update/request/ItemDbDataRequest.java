/*
 * Drives the item database update in two stages, both through one monitor callback. First, a cloud
 * data version message carries a map whose database entry is compared with the installed database
 * version; if the entry is newer and Wi-Fi is up, a check is started. Second, the finished check
 * arrives as an update message, which prepares a DataUpdater from the checker's ini files and
 * posts this request to UpdateController. requestItemDbUpdate then runs that DataUpdater, and its
 * later update messages only log the outcome.
 */
package com.ixvatra.security.update.request;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.DataUpdater;
import com.ixvatra.security.update.DebugLog;
import com.ixvatra.security.update.UpdateChecker;
import com.ixvatra.security.update.DataUpdateManager;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.update.controller.UpdateController;
import com.ixvatra.security.update.bootstrap.UpdateLog;
import com.ixvatra.security.util.NetworkUtil;

public class ItemDbDataRequest extends BaseMonitorObserver {
    /**
     * Created by the first finished check that has a nonzero total size, then reused by later
     * checks; null until then.
     */
    private DataUpdater updateData;
    private UpdateChecker updateTask;
    
    public DataUpdater getUpdateData() {
        return updateData;
    }

    public UpdateChecker getUpdateTask() {
        return updateTask;
    }

    /**
     * Precondition: a finished check must have filled updateData first, otherwise null is handed
     * to startUpdate.
     */
    public void requestItemDbUpdate() {
        DebugLog.getInstance().logDebug(" itemDBDataReq  updatedata started ");
        DataUpdateManager.getInstance().startUpdate(updateData);
    }
    
    /**
     * The base constructor has already registered for cloud data version messages; this adds
     * update messages, so both kinds arrive in send.
     */
    public ItemDbDataRequest() {
        MonitorManager.getInstance().register(MonitorManager.TYPE_UPDATE, this, 1342177279);
    }   

    @Override
    public int send(int msgID, Object obj1, Object obj2) {
        if (msgID == MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX) {
            if ((obj1 != null) && (obj1 instanceof java.util.HashMap)) {
                UpdateLog.getInstance().trace("ItemDbDataReqVersion + type = TYPE_CLOUD_DATA_VERSION_INDEX");
                java.util.HashMap dict = (java.util.HashMap)obj1;
                // Stays -1 when the map holds no non-empty database version, which sends control
                // to the error branch below.
                int nResult = -1;
                String targetVersion = null, currentVersion = null;
                targetVersion = (String)dict.get(UpdateKeys.UP_DATABASE_KEY);
                if ((targetVersion != null) && (targetVersion.length() > 0)) {
                    currentVersion = this.getVersion();
                    UpdateLog.getInstance().trace("need update db from current = " + currentVersion
                            + " to target version = " + targetVersion);
                    nResult = VersionUtils.compareVersions(targetVersion, currentVersion);                    
                } 
                // Only a positive comparison of target against current goes on. A missing key or a
                // non-positive result posts EVENT_MARK_ERROR, while a positive result without
                // Wi-Fi posts nothing and starts no check.
                if (nResult > 0) {
                    Context mContext = MoSecurityApplication.getInstance().getApplicationContext();
                    boolean res = NetworkUtil.isWifiConnected(mContext);
                    if (res) {
                        UpdateLog.getInstance().trace(" nResult > 0 need update db from current = " + currentVersion
                                + " to target version = " + targetVersion);
                        // Pauses the controller before the check starts; the 5 given to
                        // UpdateChecker is the same number the update branch below tests in what.
                        UpdateController.postEvent(UpdateController.EVENT_MARK_PAUSE);
                        DataUpdateManager.getInstance().startCheck(new UpdateChecker(5));
                    }
                } else {
                    UpdateController.postEvent(UpdateController.EVENT_MARK_ERROR);
                }
            }
        }
        if (msgID == MonitorManager.TYPE_UPDATE) {
            // Messages about the DataUpdater are told apart from check results by the identity of
            // obj2, and they only log.
            if (obj2 == updateData) {
                // State 8 with error code 0 counts as finished; a nonzero error code is logged by
                // the next test, so each outcome logs once.
                if (updateData.getState() == 8 && updateData.getErrorCode() == 0) {
                    DebugLog.getInstance().logDebug("---finished  db update----");
                    updateData.logResult();                
                }
                if (updateData.getErrorCode() != 0) {
                    updateData.logResult();
                }
            } else {
                // On this path obj1 must be an Integer; only what == 5, a finished check, is
                // handled and other values are ignored.
                int what = ((Integer)obj1).intValue();
                UpdateChecker updateCheck = null;          
                if (what == 5) {
                    DebugLog.getInstance().logDebug(" check finished ");
                    updateCheck = (UpdateChecker)obj2;
                    // Returns 1 when the check has not reached state 2 or ended with an error;
                    // updateData and updateTask stay unchanged.
                    if (updateCheck.getState() != 2) {
                        DebugLog.getInstance().logDebug(" != UpdateTask.STATE_CHECK_END  ");
                        return 1;
                    }
                    if (updateCheck.getErrorCode() != 0) {
                        DebugLog.getInstance().logDebug(" != UpdateTask.ERROR_SUCCESS error = " + updateCheck.getErrorCode());
                        return 1;
                    }
                    // A zero total size means there is nothing to fetch, so nothing is posted and
                    // the previous updateData and updateTask remain.
                    if (updateCheck.getResult().totalSize != 0){
                        if (updateData == null) {
                            DebugLog.getInstance().logDebug(" mUpdateData == null, create updatedata ");
                            updateData = new DataUpdater();
                        }
                        updateData.setIniFiles(updateCheck.getDataIni(), updateCheck.getDataInfoIni());               
                        updateTask = updateCheck;
                        // Hands this request to UpdateController; the getters expose the prepared
                        // updater and the checker that filled it.
                        UpdateController.postCheckResult(this);                    
                    } else {
                        DebugLog.getInstance().logDebug(" ItemDbDataReqVer result.dataSize == 0 ");
                    }
                }
            }
        }
        
        // 0 for every handled or ignored message, except the two early check failures above.
        return 0;
    }

    @Override
    public void setVersion(String version) {
    }

    @Override
    public String getVersion() {
        // Read from DataUpdateManager on every call, which is why setVersion has nothing to store.
        return DataUpdateManager.getInstance().getDbVersion();
    }

}
