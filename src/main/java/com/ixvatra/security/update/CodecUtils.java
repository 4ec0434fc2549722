/*
 * Static helpers: table-driven lowercase hex encoding, with toHexString as an alias, plus
 * null-tolerant empty and blank string checks.
 */
package com.ixvatra.security.update;

/**
 * Small string helpers for the update code: lowercase hex of digests and empty/blank checks.
 */
public class CodecUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex, two characters per byte.
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift strips the sign extension of negative bytes. For example,
            // byte -1 shifts to -1, masks to 15 and gives 'f', so the byte prints as "ff".
            out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(out);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Blank also covers strings made only of spaces or control characters at or below U+0020,
        // which trim removes.
        return s == null || s.trim().length() == 0;
    }
}
