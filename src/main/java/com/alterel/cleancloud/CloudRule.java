/*
 * A cleaning rule with ids, classification, display info, and the path collections that
 * ResidualScanner checks.
 */
package com.alterel.cleancloud;

import java.util.Collection;

public class CloudRule {

    public int ruleId;
    public int kind;
    public int category;
    public int severity;

    public CloudRecordInfo info;

    public Collection paths;
    public Collection excludes;
    /**
     * Regular expression strings that ResidualScanner matches against whole folder names.
     */
    public Collection patterns;

    public int flags;

    /**
     * 1 for a folder on the primary external storage.
     */
    public int storageType;

    public int children;
}
