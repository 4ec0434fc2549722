package com.alterel.cleancloud;

/**
 * ResidualScanner skips an entry whose item or rule is null.
 */
public class ScanResultItem {

    public String path;

    public CloudRule rule;

    public String name;
    public Object extra;
    public boolean stale;
    public int type;
    public int level;

    /**
     * 1 on the answers of a deep query (scanWithCallback with immediate set), which settle a
     * folder whose owner was unsure.
     */
    public int installState;
}
