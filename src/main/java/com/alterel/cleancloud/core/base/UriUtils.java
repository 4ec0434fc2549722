/*
 * Static Uri helpers that return null or false for null input instead of throwing.
 */
package com.alterel.cleancloud.core.base;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {
    public static boolean isPrefix(Uri prefix, Uri uri) {
        if (prefix == null || uri == null) {
            return false;
        }
        String prefixString = prefix.toString();
        String uriString = uri.toString();
        return uriString.startsWith(prefixString);
    }

    public static Uri appendPath(Uri uri, String segment) {
        // Returns null for a null Uri or a null or empty segment. Otherwise Uri.Builder encodes
        // the segment and appends it as a new path segment.
        if (uri == null || TextUtils.isEmpty(segment)) {
            return null;
        } else {
            return uri.buildUpon().appendPath(segment).build();
        }
    }

    public static String getLastSegment(Uri uri) {
        if (uri == null) {
            return null;
        }
        return uri.getLastPathSegment();
    }
}
