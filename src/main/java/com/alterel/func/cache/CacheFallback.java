/*
 * Holds one path fixed at construction and returns it unchanged.
 */
package com.alterel.func.cache;

/**
 * The path handed out when a text lookup could not run: the one it was built with.
 */
public class CacheFallback {
    private final String defaultPath;

    public CacheFallback(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public String getDefaultPath() {
        return defaultPath;
    }
}
