package com.alterel.cleancloud;

/**
 * A non-empty title becomes the scanner's label.
 */
public class CloudRecordInfo {
    public String title;

    public String summary;

    public boolean isVisible;

    public String url;
}
