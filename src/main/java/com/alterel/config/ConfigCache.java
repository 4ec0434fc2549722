/*
 * A process-wide two-level map from category to key to value, plus a holder for a DesFileParser.
 * All reads and writes of the map synchronize on one private lock, while updateInfo is set and
 * read without it. putValue stores ConfigValueCodec.encode(value) rather than the raw value, and
 * getValue returns what was stored, so readers receive the encoded form.
 */
package com.alterel.config;

import com.ixvatra.security.update.DesFileParser;

import java.util.HashMap;
import java.util.Map;

class ConfigCache {

    /**
     * Lazily creates the single instance. The method is synchronized, so two threads cannot each
     * create their own.
     */
    public static synchronized ConfigCache getInstance() {

        if (instance == null) {

            instance = new ConfigCache();
        }

        return instance;
    }

    private static ConfigCache instance = null;

    public String getValue(String category, String key, String defValue) {
        // The result stays defValue when the category or key is null or empty, or when either map
        // level lacks an entry.
        String ret = defValue;

        do {

            synchronized (lock) {

                do {
                    if (category == null) {
                        break;
                    }

                    if (category.length() <= 0) {
                        break;
                    }

                    if (key == null) {
                        break;
                    }

                    if (key.length() <= 0) {
                        break;
                    }

                    if (cache.containsKey(category)) {

                        Map cat = (Map) cache.get(category);

                        if (cat.containsKey(key)) {
                            // A key that is present but mapped to null returns null, not defValue.
                            ret = (String) cat.get(key);
                        }
                    }
                } while (false);
            }
        } while (false);

        return ret;
    }

    public void setUpdateInfo(DesFileParser updateInfo) {

        this.updateInfo = updateInfo;
    }

    public DesFileParser getUpdateInfo() {

        return updateInfo;
    }

    public void clear() {
        synchronized (lock) {
            cache.clear();
        }
    }

    public void putValue(String category, String key, String value) {

        if (!isBlank(category)) {
            if (!isBlank(key)) {
                // A blank category, key or value is silently ignored, so putValue cannot clear an
                // entry; only clear removes data, and it drops every category.
                if (!isBlank(value)) {

                    String encVal = ConfigValueCodec.encode(value);

                    synchronized (lock) {

                        Map cat = null;

                        // A category map is created the first time that category receives a value.
                        if (!cache.containsKey(category)) {

                            cat = new HashMap<String, Object>();
                            cache.put(category, cat);

                        } else {

                            cat = (Map) cache.get(category);
                        }

                        if (cat != null) {
                            cat.put(key, encVal);
                        }
                    }
                }
            }
        }
    }

    private boolean isBlank(String s) {

        return s == null || s.length() <= 0;
    }

    private DesFileParser updateInfo = null;

    private HashMap<String, Object> cache = new HashMap<String, Object>();

    private final Object lock = new Object();
}
