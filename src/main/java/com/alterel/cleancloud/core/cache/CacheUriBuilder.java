/*
 * Builds the content URI of the cache package table with the language as the URI authority; a null
 * or empty language yields null.
 */
package com.alterel.cleancloud.core.cache;

import android.net.Uri;
import android.text.TextUtils;

public class CacheUriBuilder {
    public static Uri buildPkgUri(String lang) {
        if (TextUtils.isEmpty(lang))
            return null;
        
        StringBuilder sb = new StringBuilder(128);
        sb.append("content://").append(lang).append("/cm_cleancloud/cache/cache_pkg");
        return Uri.parse(sb.toString());
    }

}
