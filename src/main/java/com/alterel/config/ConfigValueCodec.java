/*
 * Returns the interned form of the value; a null value throws, so only non-null text may be
 * passed.
 */
package com.alterel.config;

/**
 * Prepares config values for storing in ConfigCache. Values are read back as stored, so the text
 * stays the same; it is interned so that repeated values share one instance.
 */
final class ConfigValueCodec {

    private ConfigValueCodec() {
    }

    static String encode(String value) {
        return value.intern();
    }
}
