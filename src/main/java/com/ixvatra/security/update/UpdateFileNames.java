/*
 * Maps config section names to the database file that holds their data, with several names sharing
 * one file: cache1, cache2 and advfolder all map to strings2_cache.db. The map is filled once on
 * the first lookup, and getFileName returns null for a name that isn't in it.
 */
package com.ixvatra.security.update;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateFileNames {
    private static Map FILE_NAME_MAP = new ConcurrentHashMap();

    public static synchronized void initFileNameMap() {
        // Synchronized: a caller waits while another thread fills the map, and never reads it half filled.
        if (FILE_NAME_MAP.size() == 0) {
            synchronized (FILE_NAME_MAP) {
                if (FILE_NAME_MAP.size() == 0) {
                    FILE_NAME_MAP.put("cache1", "strings2_cache.db");
                    FILE_NAME_MAP.put("cache2", "strings2_cache.db");
                    FILE_NAME_MAP.put("advfolder", "strings2_cache.db");

                    FILE_NAME_MAP.put("softdetail", "strings2_softdetail.db");

                    FILE_NAME_MAP.put("searchhistory", "strings2_other.db");

                    FILE_NAME_MAP.put("privacy", "strings2_other.db");
                    FILE_NAME_MAP.put("privacycache", "privacy_cache.db");

                    FILE_NAME_MAP.put("syscache", "strings2_other.db");

                    FILE_NAME_MAP.put("systemapps", "strings2_other.db");

                    FILE_NAME_MAP.put("exploit", "strings2_other.db");
                    
                    FILE_NAME_MAP.put("systemapps2", "strings2_other.db");
                }
            }

        }

    }

    public static String getFileName(String configName) {
        initFileNameMap();

        // Returns null for any name not listed, such as an unknown section.
        return (String) FILE_NAME_MAP.get(configName);
    }
}
