/*
 * Helpers that parse, compare and format dotted version strings and the device OS version. The
 * update code uses compareVersions to decide whether an offered version is newer. The other
 * helpers pack a version into an int, turn a four-part version into a short label, or split an int
 * code back into four parts.
 */
package com.ixvatra.security.update;

import android.os.Build;
import android.text.TextUtils;

/**
 * 版本号工具
 */
public class VersionUtils {

    /**
     * 将版本号字符串转换为整型
     * @param version 以'.'分隔，最多四段的版本号
     * @return 转换后的版本号，失败时为 -1
     */
    public static int parseVersionCode(String version) {
        // A null version throws NullPointerException here.
        String[] versionParts = version.split("\\.");
        // More than four parts can't fit in four bytes, so -1 is returned.
        if (versionParts == null || versionParts.length > 4) {
            return -1;
        }

        int val = 0;
        try {
            for (int i = 0; i < versionParts.length; ++i) {
                val |= (Integer.parseInt(versionParts[i]) << ((3 - i) * 8));
            }
        } catch (Exception e) {
            val = -1;
        }
        return val;
    }

    /**
     * 取得版本标签，目前总是返回 null。
     * @param versionCode 版本码
     * @return null
     */
    public static String getVersionLabel(int versionCode) {
        return null;
    }
    

    /**
     * 格式化版本号
     */
    public static String formatVersionWithLabel(String version) {
        String label = VersionUtils.versionLabel(version);
        if (label == null) {
            return null;
        } else {
            return String.format("%s(%s)", label, version);
        }
    }
    
    /**
     * 将version为****.****.**.**转换为****.****Rel
     * @return 版本标签
     */
    public static String versionLabel(String version) {
        if (CodecUtils.isEmpty(version)) {
            return null;
        }

        String[] versionParts = version.split("\\.");
        if (versionParts == null || versionParts.length != 4) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(versionParts[0] + "." + versionParts[1]);
        
        if (versionParts[2].equals("0")) {
            sb.append("alpha");
            sb.append(versionParts[3]);
        } else if (versionParts[2].equals("1")) {
            sb.append("beta");
            sb.append(versionParts[3]);
        } else if (versionParts[2].equals("2")) {
            sb.append("rel");
        }
        return sb.toString();
    }

    /**
     * 比较两个版本号的大小。
     * @param rv1 第一个版本号。
     * @param rv2 第二个版本号。
     * @return 负数: rv1 &lt; rv2<br>
     *          0: rv1 == rv2<br>
     *          正数: rv1 &gt; rv2<br>
     */
    public static int compareVersions(String rv1, String rv2) {
        // A null counts as lower than any non-null version.
        if (null == rv1 && null == rv2) {
            return 0;
        }

        if (null == rv1) {
            return -1;
        }

        if (null == rv2) {
            return 1;
        }

        String[] rv1Parts = rv1.split("\\.");
        String[] rv2Parts = rv2.split("\\.");

        if (rv1Parts == null && rv2Parts == null) {
            return 0;
        }

        if (rv1Parts == null) {
            return -1;
        }

        if (rv2Parts == null) {
            return 1;
        }

        // Parts compare as numbers, so 1.10 beats 1.9. A non-numeric part on the left returns -1;
        // failing that, a non-numeric part on the right returns 1.
        for (int i = 0; i < rv1Parts.length && i < rv2Parts.length; ++i) {
            long rv1Part, rv2Part;
            try {
                rv1Part = Long.parseLong(rv1Parts[i]);
            } catch (NumberFormatException e) {
                return -1;
            }

            try {
                rv2Part = Long.parseLong(rv2Parts[i]);
            } catch (NumberFormatException e) {
                return 1;
            }

            if (rv1Part > rv2Part) {
                return 1;
            }

            if (rv1Part < rv2Part) {
                return -1;
            }
        }

        // When the shared prefix is equal, the longer version wins: 1.2.1 against 1.2 returns 1,
        // and so does 1.2.0 against 1.2.
        return rv1Parts.length - rv2Parts.length;
    }
    
    /**
     * 将整型版本号格式化为四段字符串
     * 
     * @param versionCode 版本号
     * @return 版本号str
     */
    public static String formatVersionCode(int versionCode) {
        // Uses decimal digit fields, not the byte packing of parseVersionCode: 50901234 gives
        // 5.9.0.1234.
        return String.format("%d.%d.%d.%d", 
                versionCode / 10000000, 
                (versionCode / 100000) % 100, 
                (versionCode / 10000) % 10, 
                versionCode % 10000);
    }
    
    /**
     * 将系统版本号截去字母字样，并且将两位数修正为三位数。
     * 解析失败时返回 0。
     */
    public static short getOsVersion() {
        short r = 0;
        
        // 去掉'.'，并截去 r、b、a 及其之后的部分
        try {
            // Dots are removed first, then everything from the first r, b or a onward is dropped;
            // 4.4 becomes 44, then 440, while 4.0.3 gives 403.
            String stagingPlatform = Build.VERSION.RELEASE.replace(".", "");
            if (!TextUtils.isEmpty(stagingPlatform)) {
                String[] EXCLUDES = new String[] {"r", "b", "a"};
                for (String exclude : EXCLUDES) {
                    int pos = stagingPlatform.indexOf(exclude);
                    if (-1 < pos) {
                        stagingPlatform = stagingPlatform.substring(0, pos);
                    }
                }
                stagingPlatform = stagingPlatform.trim();
                if (stagingPlatform.length() == 2) {
                    stagingPlatform += "0";
                }
                // Any leftover non-digit or a value above 32767 throws NumberFormatException,
                // which leaves the result at 0.
                r = Short.parseShort(stagingPlatform);
            }
        } catch (NumberFormatException e) {
        }
        return r;
    }
}
