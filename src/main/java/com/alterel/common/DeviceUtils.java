/*
 * Compares a package with the running application's own package name, and reports the processor
 * count from the runtime.
 */
package com.alterel.common;

import android.content.pm.ApplicationInfo;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Device facts the system cache scan needs: which packages it leaves out, and the CPU count that
 * sizes its parallel size queries.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True for this app's own package, which the cleaner does not list.
     */
    public static boolean isFiltered(ApplicationInfo info) {
        return MoSecurityApplication.getInstance().getPackageName().equals(info.packageName);
    }

    public static int getCpuCount() {
        // The count can change while the process runs, so a caller sizing work should read it each
        // time.
        return Runtime.getRuntime().availableProcessors();
    }
}
