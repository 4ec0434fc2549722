/*
 * Wraps the "clean_config" preferences with one typed getter and setter per setting, shared as a
 * single instance bound to the application context. getInstance is the entry point, and init only
 * creates the instance early. Every setter commits with apply, so later reads see the value at
 * once while the disk write happens in the background.
 */
package com.alterel.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.model.LanguageSetting;

import java.util.Locale;

/**
 * Settings of the cleaner kept in SharedPreferences "clean_config": the consent flag, the
 * installed data versions, the version-check times and the resource package state.
 */
public class CleanConfigPrefs {
    private static final String PREFS_NAME = "clean_config";
    private static final String KEY_CONFIG_VERSION_FLAG = "config_version_flag";
    /**
     * Prefix of the per-key version entries: the version for key "data" is stored under
     * "data_version_data".
     */
    private static final String KEY_DATA_VERSION = "data_version_";
    private static final String KEY_LAST_VERSIONS_CHECK = "last_versions_check_time";
    private static final String KEY_VERSIONS_UPDATED = "versions_updated";
    private static final String KEY_VERSIONS_CHECK_ENABLED = "versions_check_enabled";
    private static final String KEY_AD_RESOURCE_SID = "ad_resource_sid";
    private static final String KEY_AD_RESOURCE_FAILED = "ad_resource_failed";
    private static final String KEY_FLAG_ENABLED = "flag_enabled";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static CleanConfigPrefs instance = null;

    private final Context context;
    private final SharedPreferences prefs;

    private CleanConfigPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The settings of the application that ctx belongs to.
     */
    public static synchronized CleanConfigPrefs getInstance(Context ctx) {
        // Using the application context keeps the instance from holding an activity; a call from a
        // different application context replaces the instance instead of returning the old one.
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CleanConfigPrefs(app);
        }
        return instance;
    }

    public static void init(Context ctx) {
        getInstance(ctx);
    }

    public String getConfigVersionFlag() {
        return prefs.getString(KEY_CONFIG_VERSION_FLAG, null);
    }

    public void setConfigVersionFlag(String flag) {
        prefs.edit().putString(KEY_CONFIG_VERSION_FLAG, flag).apply();
    }

    /**
     * Version of the data installed under key (a file path, or "data" for the whole data set).
     */
    public String getDataVersion(String key) {
        // Null when no version was ever stored for that key.
        return prefs.getString(KEY_DATA_VERSION + key, null);
    }

    public void setDataVersion(String key, String version) {
        prefs.edit().putString(KEY_DATA_VERSION + key, version).apply();
    }

    public long getLastVersionsCheckTime() {
        // 0 means no check has been recorded yet.
        return prefs.getLong(KEY_LAST_VERSIONS_CHECK, 0);
    }

    public void setLastVersionsCheckTime(long time) {
        prefs.edit().putLong(KEY_LAST_VERSIONS_CHECK, time).apply();
    }

    public void setVersionsUpdated(boolean updated) {
        prefs.edit().putBoolean(KEY_VERSIONS_UPDATED, updated).apply();
    }

    public boolean isVersionsCheckEnabled() {
        // True when the key was never written.
        return prefs.getBoolean(KEY_VERSIONS_CHECK_ENABLED, true);
    }

    public String getAdResourceSid() {
        return prefs.getString(KEY_AD_RESOURCE_SID, null);
    }

    public void setAdResourceSid(String sid) {
        prefs.edit().putString(KEY_AD_RESOURCE_SID, sid).apply();
    }

    public void setAdResourceFailed(boolean failed) {
        prefs.edit().putBoolean(KEY_AD_RESOURCE_FAILED, failed).apply();
    }

    /**
     * The user's consent to the cloud queries; off until set.
     */
    public boolean isFlagEnabled() {
        return prefs.getBoolean(KEY_FLAG_ENABLED, false);
    }

    public void setFlagEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_FLAG_ENABLED, enabled).apply();
    }

    /**
     * Language and country of the locale ctx runs in; never null.
     */
    public LanguageSetting getLanguageSetting(Context ctx) {
        // Read from the resources of ctx, which can differ from the context the instance holds.
        Locale locale = ctx.getResources().getConfiguration().locale;
        return new LanguageSetting(locale.getLanguage(), locale.getCountry());
    }
}
