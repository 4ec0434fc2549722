/*
 * Decides the China version from the default locale's country alone, so the answer follows the
 * default locale each time it is asked.
 */
package com.alterel.logging.base.check;

import java.util.Locale;

/**
 * Tells whether the service runs as the China version, which alone reads SMS, the call log and
 * contacts. That is decided by the device's region: the country of the default locale is CN.
 */
public final class RegionChecker {

    private RegionChecker() {
    }

    public static boolean isCnVersion() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
