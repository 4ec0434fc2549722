/*
 * Holds the folder path of a loaded zip item and its parsed des.txt; ZipFileManager.parseItemDir
 * fills both fields.
 */
package com.ixvatra.security.update.request.zip;

import com.ixvatra.security.update.DesFileParser;

public class ZipItemInfo {
    public DesFileParser desFile;
    public String path;
    final ZipFileManager owner;
    public ZipItemInfo(ZipFileManager owner) {
        this.owner = owner;
    }
}
