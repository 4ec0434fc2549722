/*
 * Typed readers over the in-memory ConfigCache, keyed by category and key. Every getter passes its
 * default through to the cache, so a missing entry yields that default. getBoolean, getInt and
 * getLong then parse the returned string. getFormattedString adds locale suffixes from the saved
 * language setting, can decode the value with StringDecoder, and applies String.format arguments.
 * getCfgVersion defaults to the app version from AppIdentity.
 */
package com.alterel.config;

import android.text.TextUtils;

import com.alterel.model.LanguageSetting;
import com.ixvatra.security.AppIdentity;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.StringDecoder;

public class AppConfig {

    public static String getString(String category, String key, String defValue) {

        return ConfigCache.getInstance().getValue(category, key, defValue);
    }

    /**
     * The key gets the language and country appended. Example: key "title", language "zh",
     * country "CN" becomes "title_zh_CN". A null or empty value falls back to defValue.
     */
    public static String getFormattedString(String category, String key, String defValue, boolean isEncrypt, Object... args) {
        // The language setting is read again on every call; a null setting leaves the key without
        // any suffix.
        LanguageSetting setting = CleanConfigPrefs.getInstance(MoSecurityApplication.getInstance().getApplicationContext())
                .getLanguageSetting(MoSecurityApplication.getInstance().getApplicationContext());

        if (setting != null) {

            key += "_" + setting.getLanguage();

            if (!TextUtils.isEmpty(setting.getCountry())) {
                key += "_" + setting.getCountry();
            }
        }

        String ret = getString(category, key, defValue);
        do {
            if (ret == null) {
                ret = defValue;
            } else if (ret.length() <= 0) {
                ret = defValue;
            }

            if (isEncrypt) {
                // A value equal to the default, ignoring case, is not decoded, so a default that
                // fell through is returned as it is. A decode failure also falls back to defValue.
                if (!ret.equalsIgnoreCase(defValue)) {
                    try {
                        byte[] buf = StringDecoder.decode(ret);
                        ret = new String(buf);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = defValue;
                    }
                }
            }
        } while (false);

        if (args != null) {
            if (args.length > 0) {

                try {
                    // If the stored format does not fit args, formatting is retried on defValue
                    // with the same args. An exception from that second format reaches the caller.
                    ret = String.format(ret, args);
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = String.format(defValue, args);
                }
            }
        }
        return ret;
    }

    public static int getStringVersion() {
        // Version of the string resources, or 0 when the entry is absent.
        return getInt("string_info", "string_version", 0);
    }

    public static String getCfgVersion() {

        String version = AppIdentity.getVersion(MoSecurityApplication.getInstance());
        return getString("cfg_info", "cfg_version", version);
    }

    public static boolean getBoolean(String category, String key, boolean defValue) {
        boolean ret = defValue;
        // The default goes to the cache as "1" or "0". Any non-empty value other than "0", for
        // example "true" or "2", reads as true, and an empty value keeps defValue.
        String defalut = defValue ? "1" : "0";
        String val = getString(category, key, defalut);
        if (val != null) {
            if (val.length() > 0) {
                ret = val.equalsIgnoreCase("0") ? false : true;
            }
        }
        return ret;
    }

    public static int getInt(String category, String key, int defValue) {
        int ret = defValue;
        String defalut = Integer.toString(defValue);
        String val = getString(category, key, defalut);
        if (val != null) {
            if (val.length() > 0) {
                // A stored value such as "abc" makes parseInt throw NumberFormatException, which
                // is not caught here.
                ret = Integer.parseInt(val);
            }
        }
        return ret;
    }

    public static long getLong(String category, String key, long defValue) {
        long ret = defValue;
        String defalut = Long.toString(defValue);
        String val = getString(category, key, defalut);

        if (val != null) {
            if (val.length() > 0) {
                // As with getInt, a value that does not parse throws from Long.parseLong to the
                // caller.
                ret = Long.parseLong(val);
            }
        }
        return ret;
    }
}
