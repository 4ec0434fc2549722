/*
 * Builds the server-facing parts of request URLs: a host override read from a system property on
 * each call, and one version query string that all three request kinds share.
 */
package com.alterel.api;

import com.ixvatra.security.AppIdentity;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Query strings sent with the server requests, and the one server-address setting: when the
 * system property "cleaner.server" (e.g. "http://127.0.0.1:8080") is set, mapUrl puts it in place
 * of the scheme, host and port of every server URL.
 */
public class ApiParams {
    /** System property naming the server that replaces the code's hosts. */
    public static final String SERVER_PROPERTY = "cleaner.server";

    /**
     * url with its scheme, host and port replaced by the "cleaner.server" setting; url as it is
     * when the setting is not set.
     */
    public static String mapUrl(String url) {
        // The property is read on every call, so a new value applies to the next URL without
        // rebuilding anything.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /** Appended to the versions list URL. */
    public static String getUrlParams() {
        return versionQuery();
    }

    /** Appended to the path of version_data.ini. */
    public static String getSuffix() {
        return versionQuery();
    }

    /** Appended to the resource list URL. */
    public static String getQueryParams() {
        return versionQuery();
    }

    private static String versionQuery() {
        // Built from the running application's version code on each call, so the three query
        // strings are always identical.
        return "?ver=" + AppIdentity.getVersionCode(MoSecurityApplication.getInstance());
    }
}
