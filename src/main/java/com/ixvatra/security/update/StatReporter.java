package com.ixvatra.security.update;

import android.util.Log;

/**
 * Sink for update statistics lines; no statistics server is known, so lines go to the log.
 */
public class StatReporter {
    private static StatReporter instance = null;

    public static synchronized StatReporter getInstance() {
        if (instance == null) {
            instance = new StatReporter();
        }
        return instance;
    }

    public void report(String line) {
        Log.d("StatReporter", line);
    }
}
