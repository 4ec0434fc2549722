/*
 * A singleton created eagerly. isDisabled reads the flag from AppConfig on every call instead of
 * caching it, so its answer follows the current config value.
 */
package com.alterel.rubbish.residual;

import com.alterel.config.AppConfig;

/**
 * Config switch that turns the residual scan plugin off (key "junk_residual_plugin_off" of the
 * "junk_scan_flag_key" section, default off).
 */
public class ResidualSwitch {
    private static final ResidualSwitch sInstance = new ResidualSwitch();

    public static ResidualSwitch getInstance() {
        return sInstance;
    }

    public boolean isDisabled() {
        return AppConfig.getBoolean("junk_scan_flag_key", "junk_residual_plugin_off", false);
    }
}
