/*
 * Integer codes for a clean action: none, clean, or ignore.
 */
package com.alterel.cleancloud;

public class CleanAction {

    public static final int ACTION_NONE     = 0;

    public static final int    ACTION_CLEAN    = 1;

    public static final int    ACTION_IGNORE   = 3;
}
