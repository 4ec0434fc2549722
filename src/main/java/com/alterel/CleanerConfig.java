/*
 * Holds compile-time constants: feature and debug switches, version and protocol numbers, a server
 * port and a key.
 */
package com.alterel;

public class CleanerConfig
{
    public static final boolean enabled = true;
    public static final boolean debugEnabled = false;
    public static final String buildDate = "2014-6-10";

    public static final int versionCode = 203001;

    public static final short serverPort = 3001;
    public static final String authKey = "AUTH_KEY_PLACEHOLDER";

    public static final int protocolVersion = 1;
}
