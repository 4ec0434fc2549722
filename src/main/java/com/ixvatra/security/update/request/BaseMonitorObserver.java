/*
 * Abstract base for monitor observers. Constructing any subclass registers the new object with the
 * MonitorManager singleton for cloud data version messages, which then arrive through the
 * IpcSender send method.
 */
package com.ixvatra.security.update.request;

import com.ixvatra.security.monitor.IpcSender;
import com.ixvatra.security.monitor.MonitorManager;

public abstract class BaseMonitorObserver implements IpcSender {
    protected String version = "";
    public BaseMonitorObserver() {
        MonitorManager.getInstance().register(MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX, this,
                1342177279);
    }
    public abstract void setVersion(String version);
    public abstract String getVersion();
}
