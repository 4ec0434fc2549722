package com.ixvatra.security.update.request.zip;

/**
 * One resource package of the GetRes list: id, name, version, download URL, download condition
 * ("wifi" or empty), validation data and md5 of the zip.
 */
public class ZipItem {
    public String name;
    public String version;
    public String id;
    public String url;
    public String allow;
    public String validate;
    public String md5;

    public ZipItem(ItemListParser owner) {
    }

    /**
     * Trims the fields; a missing field becomes "".
     */
    public void prepare() {
        name = clean(name);
        version = clean(version);
        id = clean(id);
        url = clean(url);
        allow = clean(allow);
        validate = clean(validate);
        md5 = clean(md5);
    }

    private static String clean(String s) {
        return s == null ? "" : s.trim();
    }
}
