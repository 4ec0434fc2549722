/*
 * Plain holder for one file to download: path, URL, size and progress counts.
 */
package com.ixvatra.security.update;

/**
 * 待更新文件的信息。
 */
public class UpdateFile {
    public String path = null;
    public int size = 0;
    public int downloaded = 0;
    public String url = null;
    public int totalDownloaded = 0;
}
