package com.alterel.cleancloud;

/**
 * A non-empty title becomes the scanner's label.
 */
public class CloudRecordInfo {
    public String title;

    public String summary;

    public boolean isVisible;

    public String url;

    /**
     * Package of the app the record names; unsure is set when that app is not certain.
     */
    public String pkgName;

    public boolean unsure;
}
