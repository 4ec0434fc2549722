/*
 * A lazily created single instance holding one DesFileParser. Both getInstance and loadConfig are
 * synchronized, so creation and replacement are seen consistently across threads.
 */
package com.drarivik.cleaner.scanner;

import com.ixvatra.security.update.DesFileParser;

/**
 * Holds the scanner settings: the description file whose [config] section UpdateManager hands
 * over before it installs the data files.
 */
public class CleanerScanner {
    private static CleanerScanner instance = null;
    private DesFileParser config = null;

    public static synchronized CleanerScanner getInstance() {
        if (instance == null) {
            instance = new CleanerScanner();
        }
        return instance;
    }

    /**
     * Keeps des as the settings; a loaded one is replaced only when reload is true.
     */
    public synchronized void loadConfig(DesFileParser des, boolean reload) {
        // With reload false, the first non-null des sticks and later ones are ignored. Passing
        // null while no config is set leaves it unset, so a later call can still set one.
        if (config == null || reload) {
            config = des;
        }
    }
}
