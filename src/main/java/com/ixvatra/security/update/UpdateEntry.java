/*
 * Describes one data item from a description file section: its kind, the path of its data file and
 * a description. UpdateManager.doUpdate loads one per section, skips sqlite items, and registers
 * the rest with DataUpdateManager before comparing versions.
 */
package com.ixvatra.security.update;

/**
 * 用于读取一个升级数据项。
 */
public class UpdateEntry {

    /**
     * 升级数据项的类型
     */
    public int type = TYPE_UNKNOWN;
    public String pathData = null;
    public String description = null;

    /**
     * 原始的二进制文件
     */
    public static final int TYPE_BINARY = 2;

    /**
     * apk文件
     */
    public static final int TYPE_APK = 1;

    /**
     * sqlite数据库文件
     */
    public static final int TYPE_SQLITE = 3;

    /**
     * edb数据文件
     */
    public static final int TYPE_EDB = 4;

    private static final int TYPE_UNKNOWN = 0;

    public void load(DesFileParser self, String name){
        type = parseType(self.getValue(name, "type"));
        pathData = self.getValue(name, "path_data");
        // path_data wins; path_res is read only when path_data is missing or empty.
        if(CodecUtils.isEmpty(pathData)){
            pathData = self.getValue(name, "path_res");
        }
        
        description = self.getValue(name, "description");
    }

    private int parseType(String str) {
        int result = TYPE_UNKNOWN;

        // A null type leaves TYPE_UNKNOWN; matching ignores case, so APK or Edb also match, and
        // any other word stays unknown.
        if (str == null) {
        }
        else if ("apk".compareToIgnoreCase(str) == 0) {
            result = TYPE_APK;
        }
        else if ("binary".compareToIgnoreCase(str) == 0) {
            result = TYPE_BINARY;
        }
        else if ("sqlite".compareToIgnoreCase(str) == 0) {
            result = TYPE_SQLITE;
        }
        else if ("edb".compareToIgnoreCase(str) == 0) {
            result = TYPE_EDB;
        }

        return result;
    }
}
