/*
 * Predicate that tells whether a scan accepts a given file path.
 */
package com.alterel.rubbish;

public interface PathFilter {
    public boolean accepts(String filePath);
}
