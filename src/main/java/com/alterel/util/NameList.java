/*
 * Wraps the list it is given without copying it, so a change made through set is seen in the
 * caller's list, and the reverse.
 */
package com.alterel.util;

import java.util.Iterator;
import java.util.List;

/**
 * A list of file names from one directory listing. release() frees the names; the list must not
 * be used after that.
 */
public class NameList {
    private List<String> names;

    public NameList(List<String> names) {
        this.names = names;
    }

    public int size() {
        return names.size();
    }

    public String get(int index) {
        return names.get(index);
    }

    /**
     * Replaces one name, e.g. with null to drop a name already handled.
     */
    public void set(int index, String name) {
        // Setting a name to null does not shrink the list: size() still counts the null slots, so
        // readers must skip them.
        names.set(index, name);
    }

    public Iterator<String> iterator() {
        return names.iterator();
    }

    /**
     * After release, every other method throws NullPointerException.
     */
    public void release() {
        names = null;
    }
}
