package com.alterel.util;

/**
 * Chooses which entries of a directory listing are kept.
 */
public interface INameFilter {
    /**
     * @param parent path of the directory being listed
     * @param name   name of one entry in it
     * @return true to keep the entry
     */
    boolean accept(String parent, String name);
}
