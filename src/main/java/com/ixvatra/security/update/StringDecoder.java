package com.ixvatra.security.update;

/**
 * Stands where the hidden-string decoder is called; it decodes nothing and hands back the bytes
 * of the string it is given.
 */
public class StringDecoder {
    public static byte[] decode(String s) {
        return s.getBytes();
    }
}
