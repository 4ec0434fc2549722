package com.alterel.cleancloud.core.base;

import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

public class UriCache {
    private ConcurrentHashMap cache = new ConcurrentHashMap();
    private Uri baseUri = null;

    public UriCache(Uri baseUri) {
        this.baseUri = baseUri;
    }

    public UriCache() {
    }

    public void clearCache() {
        cache.clear();
    }

    public void setBaseUri(Uri baseUri) {
        this.baseUri = baseUri;
    }

    public Uri getBaseUri() {
        return baseUri;
    }

    /**
     * Entries stay until clearCache, so cached URIs keep the base URI they were built from.
     * ConcurrentHashMap rejects null, so the key must be non-null and appendPath must not return
     * null.
     */
    public Uri getUri(String key) {
        Uri uri = (Uri) cache.get(key);
        if (uri == null) {
            uri = UriUtils.appendPath(baseUri, key);
            cache.put(key, uri);
        }
        return uri;
    }
}
