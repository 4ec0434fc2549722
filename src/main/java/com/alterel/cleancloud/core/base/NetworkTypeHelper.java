/*
 * Maps the platform's active connection to four coarse network types for the cloud code, using a
 * context stored once by init and read on every call.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the cloud code, read through the application context given to init.
 * Types: 0 none, 1 Wi-Fi, 2 mobile, 3 other.
 */
public class NetworkTypeHelper {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * volatile, so a context set by init on one thread is seen by query threads without locking.
     */
    private static volatile Context context;

    public static void init(Context ctx) {
        // Keeping the application context rather than the context passed in avoids holding an
        // activity alive.
        context = ctx.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static int getNetworkType() {
        if (context == null) {
            return TYPE_NONE;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return TYPE_WIFI;
        case ConnectivityManager.TYPE_MOBILE:
            return TYPE_MOBILE;
        default:
            return TYPE_OTHER;
        }
    }
}
