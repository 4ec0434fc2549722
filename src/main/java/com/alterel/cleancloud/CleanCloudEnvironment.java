package com.alterel.cleancloud;

import android.content.Context;

/**
 * Default environment: language "en", empty region, no data folder (the app's files folder is
 * used), offline, and nothing allowed; setValue discards input. Subclass it to supply real
 * settings.
 */
public class CleanCloudEnvironment {

    public String getProductName() {
        return null;
    }

    public String getLanguage() {
        return "en";
    }

    public String getRegion() {
        return "";
    }

    public String getDataDir() {
        return null;
    }

    public String getAccountId() {
        return null;
    }

    public boolean isDebugMode() {
        return false;
    }

    public boolean isOnline() {
        return false;
    }

    public void setValue(String key, String value) {
    }

    public boolean isAllowed(String key, String value) {
        return false;
    }

    public boolean isSupported(Context context) {
        return true;
    }
}
