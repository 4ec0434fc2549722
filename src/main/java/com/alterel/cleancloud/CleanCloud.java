/*
 * Static entry points to the cloud clean layer. Apart from getContext, which returns the
 * application context of the MoSecurityApplication instance, every method forwards to the
 * same-named method of CleanCloudFactory. Callers therefore reach the shared environment, database
 * and cache scanner through one class.
 */
package com.alterel.cleancloud;

import android.content.Context;

import com.alterel.cleancloud.core.CleanCloudFactory;
import com.ixvatra.security.MoSecurityApplication;

public class CleanCloud {

    public static Context getContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    public static void setEnvironment(CleanCloudEnvironment env) {
        CleanCloudFactory.setEnvironment(env);
    }

    public static CleanCloudEnvironment getEnvironment() {
        return CleanCloudFactory.getEnvironment();
    }

    public static CloudDatabase getDatabase() {
        return CleanCloudFactory.getDatabase();
    }

    public static CloudScanner getCacheScanner() {
        return CleanCloudFactory.getCacheScanner();
    }

    public static void reset() {
        CleanCloudFactory.reset();
    }
}
