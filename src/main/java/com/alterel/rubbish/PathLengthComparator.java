/*
 * Orders path strings shorter first, e.g. "/a" before "/ab", with equal lengths falling back to
 * String.compareTo.
 */
package com.alterel.rubbish;

import java.util.Comparator;

/**
 * Orders paths by length, then by text, so that equal paths and only equal paths compare as 0.
 */
class PathLengthComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        String s1 = (String) a;
        String s2 = (String) b;
        if (s1.length() != s2.length()) {
            return s1.length() < s2.length() ? -1 : 1;
        }
        return s1.compareTo(s2);
    }
}
