package com.alterel.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alterel.logging.base.check.RegionChecker;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/**
 * The region gate follows the device's country: CN opens the SMS, call log and contacts paths,
 * any other country keeps them shut.
 */
public class RegionCheckerTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void onlyADeviceInChinaIsTheCnVersion() {
        Locale.setDefault(Locale.CHINA);
        assertTrue(RegionChecker.isCnVersion());

        Locale.setDefault(Locale.US);
        assertFalse(RegionChecker.isCnVersion());
        Locale.setDefault(Locale.CHINESE);
        assertFalse(RegionChecker.isCnVersion());
    }
}
