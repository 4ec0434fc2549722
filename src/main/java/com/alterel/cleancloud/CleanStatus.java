/*
 * Integer status codes: none, active, or failed.
 */
package com.alterel.cleancloud;

public class CleanStatus {

    public static final int STATUS_NONE = 0;

    public static final int STATUS_ACTIVE = 1;

    public static final int STATUS_FAILED = 3;
}
