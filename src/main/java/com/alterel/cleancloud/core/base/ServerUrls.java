/*
 * Picks a server URL by attempt number, so retries rotate through the list.
 */
package com.alterel.cleancloud.core.base;

import com.alterel.api.ApiParams;

/**
 * The server URLs a request tries in turn: attempt i goes to URL i (wrapping around). Every URL
 * passes through the one server-address setting, ApiParams.mapUrl.
 */
public class ServerUrls {
    private final String[] urls;

    public ServerUrls(String[] urls) {
        this.urls = urls;
    }

    public String getUrl(int attempt) {
        // With three URLs, attempts 0, 1, 2 and 3 use URLs 0, 1, 2 and 0.
        return ApiParams.mapUrl(urls[attempt % urls.length]);
    }
}
