package com.alterel.cleancloud.core.crypto;

import com.alterel.api.ApiParams;

/**
 * The server URLs a request tries in turn: attempt i goes to URL i (wrapping around). Every URL
 * passes through the one server-address setting, ApiParams.mapUrl.
 */
public class KeyRing {
    private final String[] urls;

    public KeyRing(String[] urls) {
        this.urls = urls;
    }

    public String getKey(int attempt) {
        return ApiParams.mapUrl(urls[attempt % urls.length]);
    }
}
