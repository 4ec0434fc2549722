/*
 * Bounds checks on index ranges that end before end. For example, with an array of length 5,
 * isValidRange(a, 5, 2) is true and covers indices 3 and 4, while end 6 gives false.
 */
package com.alterel.common;

/**
 * Array range checks.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * True when the count entries ending before index end all lie in the array, that is
     * 0 <= end - count and end <= a.length. PathQueue reads a[end - 1] after
     * isValidRange(a, end, 1), so that call is true for 1 <= end <= a.length.
     */
    public static boolean isValidRange(Object[] a, int end, int count) {
        return count >= 0 && end - count >= 0 && end <= a.length;
    }
}
