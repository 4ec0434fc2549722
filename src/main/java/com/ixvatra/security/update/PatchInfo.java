/*
 * Holds one patch section from a parsed description file: where to fetch it (path, path2), its
 * byte size and MD5 checks, whether it is a delta and whether it is compressed. load clears every
 * field and then reads each key of the named section, so values from an earlier section never
 * carry over, and load leaves description null. UpdateTask.fetchFile and fetchFromUrlBase take
 * path2 or path and check the downloaded bytes against size and md5.
 */
package com.ixvatra.security.update;

/**
 * 在线升级补丁。
 */
public class PatchInfo {
    public String path = null;
    public String path2 = null;
    public int size = 0;
    public String md5 = null;
    public String md5Target = null;
    public int delta = 0;
    public boolean compressed = false;
    public String description = null;

    public PatchInfo() {
        reset();
    }

    /**
     * 从描述文件加载一个补丁部分的信息。
     * @param self 描述文件句柄
     * @param name 段落名称
     */
    public void load(DesFileParser self, String name) {
        reset();
        path = self.getValue(name, "path");
        path2 = self.getValue(name, "path2");
        size = readSize(self, name);
        md5 = self.getValue(name, "md5");
        md5Target = self.getValue(name, "md5_target");
        delta = readDelta(self, name);
        compressed = readCompressed(self, name);
    }

    public void reset() {
        path = null;
        path2 = null;
        size = 0;
        md5 = null;
        md5Target = null;
        delta = 0;
        compressed = false;
        description = null;
    }

    /**
     * 估算补丁文件在解压并打补丁后的大小。
     */
    public int getExpectedSize() {
        // Rough estimate: compressed multiplies by 4 and any delta kind by 3, so a 1000-byte
        // compressed delta gives 12000 and a plain 1000-byte patch stays 1000.
        int result = size;
        if (compressed) {
            result *= 4;
        }
        if (delta != 0) {
            result *= 3;
        }
        return result;
    }


    private static int readSize(DesFileParser self, String name) {
        String val = self.getValue(name, "size");
        if (CodecUtils.isEmpty(val)) {
            return 0;
        }
        // A missing or empty size means 0, which downloadUrl treats as no size check; a
        // non-numeric value makes parseInt throw NumberFormatException out of load.
        return Integer.parseInt(val);
    }

    private static int readDelta(DesFileParser self, String name) {
        int result = 0;
        String val = self.getValue(name, "delta");
        if (!CodecUtils.isEmpty(val)) {
            // Case-insensitive: binary maps to 1 and sqlite to 2; any other or missing value stays
            // 0, meaning not a delta.
            if ("binary".compareToIgnoreCase(val) == 0) {
                result = 1;
            } else if ("sqlite".compareToIgnoreCase(val) == 0) {
                result = 2;
            }
        }
        return result;
    }

    private static boolean readCompressed(DesFileParser self, String name) {
        String val = self.getValue(name, "compressed");
        if (CodecUtils.isEmpty(val)) {
            return false;
        }
        // Only a case-insensitive match of true counts; values such as yes or 1 give false.
        return "true".compareToIgnoreCase(val) == 0;
    }

}
