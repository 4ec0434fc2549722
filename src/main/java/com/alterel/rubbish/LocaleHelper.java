/*
 * Reads and writes a preference flag and builds a lowercase locale tag from the stored language
 * setting.
 */
package com.alterel.rubbish;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.config.CleanConfigPrefs;
import com.alterel.model.LanguageSetting;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Locale;

public class LocaleHelper {
    public static void setFlag(Context ctx, boolean value) {
        CleanConfigPrefs.getInstance(ctx).setFlagEnabled(value);
    }

    public static boolean isFlagSet(Context ctx) {
        return CleanConfigPrefs.getInstance(ctx).isFlagEnabled();
    }

    public static String getCurrentLocale() {
        return getLocaleTag(MoSecurityApplication.getInstance().getApplicationContext());
    }

    /**
     * Joins language and region as "lang-region" in lowercase, e.g. "EN" and "US" give "en-us". A
     * null region returns only the lowercased language. When both parts are empty the result falls
     * back to "en".
     */
    public static String getLocaleTag(Context ctx) {
    	LanguageSetting task = CleanConfigPrefs.getInstance(ctx).getLanguageSetting(ctx);
        String lang = task.getLanguage();
        String region = task.getCountry();
        if (lang != null) {
            lang = lang.toLowerCase(Locale.ENGLISH);
        }
        if (region != null) {
            String s = "";
            if (!TextUtils.isEmpty(lang)) {
                s = lang;
            }           
            // The dash and region are appended only when the region is non-empty; an empty
            // language contributes an empty prefix.
            lang = s + (TextUtils.isEmpty(region) ? "" : "-" + region.toLowerCase(Locale.ENGLISH));
        }
        return TextUtils.isEmpty(lang) ? "en" : lang;
    }
}
