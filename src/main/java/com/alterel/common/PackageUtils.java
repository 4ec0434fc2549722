/*
 * Queries the package manager with no flags and turns its not-found exception into null, so
 * isInstalled is a plain null check.
 */
package com.alterel.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed packages through the package manager.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * The installed package of that name, or null when none is installed.
     */
    public static PackageInfo findInstalledPackage(Context context, String packageName) {
        try {
            // Flags 0 fill only the basic PackageInfo fields; a caller that needs activities or
            // signatures must query again with its own flags.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return findInstalledPackage(context, packageName) != null;
    }
}
