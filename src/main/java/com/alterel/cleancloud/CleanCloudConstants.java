/*
 * Shared string constants; ResidualScanner filters rules by id under the residual key.
 */
package com.alterel.cleancloud;

public class CleanCloudConstants {

    public static final String FILTER_KEY_RESIDUAL = "cc_r";
    public static final String FLAG_OFF = "0";
}
