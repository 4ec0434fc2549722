/*
 * Writes big-endian fields into cloud packets and reads them back with getInt. It also XORs a
 * range with a repeating key, so the same call both encodes and decodes.
 */
package com.alterel.cleancloud.core.util;

/**
 * Byte helpers of the cloud packets: big-endian short and int fields, and the symmetric in-place
 * cipher (repeating-key XOR from the given offset) that encodes requests and decodes replies.
 */
public class ByteCodec {

    public static void putShort(short value, byte[] data, int offset) {
        // For example, 0x1234 is stored as 0x12 followed by 0x34.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void putInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static void putBytes(byte[] src, byte[] dst, int offset, int length) {
        System.arraycopy(src, 0, dst, offset, length);
    }

    public static int getInt(byte[] data, int offset) {
        // Masking with 0xff stops sign extension; without it, a byte 0x80 would fill the upper
        // bits with ones.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /**
     * Applying it twice with the same key gives the original bytes back.
     */
    public static void crypt(byte[] data, int offset, int length, byte[] key) {
        for (int i = 0; i < length; ++i) {
            // The key index counts from offset, not from 0: with a 16-byte key, data[offset + 17]
            // uses key[1].
            data[offset + i] ^= key[i % key.length];
        }
    }
}
