package com.ixvatra.security.update.request;

import com.alterel.config.CleanConfigPrefs;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.request.zip.AdResourceManager;

import java.util.Map;

/**
 * Starts the download of the resource packages when the versions list names a resource set
 * ("adresource") other than the one last downloaded.
 */
public class AdResourceRequest extends BaseMonitorObserver {

    @Override
    public int send(int msgID, Object obj1, Object obj2) {
        if (msgID == MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX && obj1 instanceof Map) {
            String sid = (String) ((Map) obj1).get(UpdateKeys.AD_RESOURCE_KEY);
            if (sid != null && sid.length() > 0 && !sid.equals(getVersion())) {
                AdResourceManager.getInstance().startDownload(sid);
            }
        }
        return 0;
    }

    @Override
    public void setVersion(String version) {
    }

    /**
     * The resource set last downloaded.
     */
    @Override
    public String getVersion() {
        return CleanConfigPrefs.getInstance(MoSecurityApplication.getInstance()).getAdResourceSid();
    }
}
