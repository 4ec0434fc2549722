/*
 * Do-nothing observer: the base constructor still registers it for cloud data version messages,
 * but it answers every send with 0 and keeps no version.
 */
package com.ixvatra.security.update.request;

public class EmptyUpdateObserver extends BaseMonitorObserver {
    public EmptyUpdateObserver() {}

    @Override
    public int send(int msgID, Object obj1, Object obj2) {
        return 0;
    }

    @Override
    public void setVersion(String version) {}

    @Override
    public String getVersion() {
        return "";
    }
}
