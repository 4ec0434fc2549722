/*
 * Returns the package list fresh from the package manager on every call; the singleton caches
 * nothing.
 */
package com.alterel.func.cache;

import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

/**
 * The packages installed on the device, as the package manager reports them.
 */
public class AppCacheManager {
    private static final AppCacheManager sInstance = new AppCacheManager();

    public static AppCacheManager getInstance() {
        return sInstance;
    }

    public List getPackageInfoList() {
        // Flags 0 give the basic PackageInfo fields only.
        return MoSecurityApplication.getInstance().getPackageManager().getInstalledPackages(0);
    }
}
