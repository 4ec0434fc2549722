/*
 * Support check whose isSupported always returns true, with no condition.
 */
package com.alterel.rubbish;

public class SupportChecker {

    public static boolean isSupported() {
        return true;
    }
}
