/*
 * Static lookups of the app's own identity. The version data come from the PackageInfo that
 * PackageUtils finds, falling back to 0 or null when none is found. The package name and
 * ANDROID_ID come from the application instance.
 */
package com.ixvatra.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.alterel.common.PackageUtils;

/**
 * Identity of the installed app: package name, version code and name, and the account id given
 * to the cloud (the device's ANDROID_ID).
 */
public class AppIdentity {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getPkgName() {
        return MoSecurityApplication.getInstance().getPackageName();
    }

    public static String getAccountId() {
        // Read through the application's ContentResolver, so this call needs no Context argument.
        return Settings.Secure.getString(MoSecurityApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Looks up the package of the context passed in, which is not necessarily the application
        // that getPkgName reads.
        return PackageUtils.findInstalledPackage(context, context.getPackageName());
    }
}
