/*
 * Encodes a fixed 38-byte request and decodes a binary reply into a ResponseData (version,
 * timestamp, int values) wrapped in a CacheResult. The request puts the length at 0, the CRC at 2,
 * appId at 6, kindId at 8, senderId at 12, destId at 18 and messageId at 34. It is encrypted from
 * offset 8 and then checksummed. The reply is decrypted whole, checked for size and CRC, and then
 * parsed from offset 8.
 */
package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.core.protocol.ResponseData;
import com.alterel.cleancloud.core.protocol.ResponsePayload;
import com.alterel.cleancloud.core.util.ByteCodec;

import java.util.zip.CRC32;

public class CacheFileCodec
{
	public static final int PACKET_HEADER_LEN = 34;
	private static final int HEADER_PREFIX_LEN = 8;
	private static final int BODY_OFFSET = HEADER_PREFIX_LEN + 4;

	public static byte[] encodePacket(int messageId, short appId, int kindId, byte[] senderId,
                                      byte[] destId, byte[] key)
	{
		if (senderId == null || senderId.length < 6 || destId == null || destId.length < 16
				|| key == null || key.length < 1)
		{
			return null;
		}

		// 34 header bytes plus a 4-byte messageId gives 38.
		short messageLen = PACKET_HEADER_LEN + 4;
		byte[] packet = new byte[messageLen];
		ByteCodec.putShort(messageLen, packet, 0);
		ByteCodec.putShort(appId, packet, HEADER_PREFIX_LEN - 2);
		ByteCodec.putInt(kindId, packet, HEADER_PREFIX_LEN);

		System.arraycopy(senderId, 0, packet, BODY_OFFSET, 6);
		System.arraycopy(destId, 0, packet, BODY_OFFSET + 6, 16);

		ByteCodec.putInt(messageId, packet, PACKET_HEADER_LEN);
		ByteCodec.crypt(packet, HEADER_PREFIX_LEN, packet.length - HEADER_PREFIX_LEN, key);

		CRC32 crc32 = new CRC32();
		// Starts at offset 6 for 38 - 8 + 2 = 32 bytes, covering appId through messageId, and then
		// the key bytes.
		crc32.update(packet, HEADER_PREFIX_LEN - 2, packet.length - HEADER_PREFIX_LEN + 2);
		crc32.update(key);
		ByteCodec.putInt((int) crc32.getValue(), packet, 8 - 6);

		return packet;
	}

	/**
	 * code stays -1 unless the size check, the CRC check and parsing all succeed. The data array
	 * is decrypted in place.
	 */
	public static CacheResult decodePacket(byte[] data, byte[] key)
	{
		CacheResult ret = new CacheResult();
		ret.payload = new ResponsePayload();
		ret.code = -1;
		
		if (data == null || data.length < HEADER_PREFIX_LEN)
		{
			return ret;
		}
		
		ByteCodec.crypt(data, 0, data.length, key);
		
		int messageSize = ByteCodec.getInt(data, 0);
		// The declared size must exceed the 8-byte prefix and fit inside the buffer. For example,
		// a size of 40 in a 36-byte buffer is rejected.
		if (messageSize <= data.length && messageSize > HEADER_PREFIX_LEN)
		{
			int crcMessage = ByteCodec.getInt(data, 4);
			CRC32 crc32 = new CRC32();
			// Checks bytes 8 through messageSize-1 against the int stored at offset 4.
			crc32.update(data, HEADER_PREFIX_LEN, messageSize - HEADER_PREFIX_LEN);

			if (crcMessage == (int) crc32.getValue())
			{
				ResponseData entries = null;
				entries = parseEntries(data, HEADER_PREFIX_LEN);
				if (entries != null)
				{
					ret.code = 0;
					ret.payload.data = entries;
				}
			}
		}

		return ret;
	}

	/**
	 * Layout from offset: version, timestamp and a count of ints, followed by that many ints.
	 * Example: 20 bytes with a count of 2 need 12 + 2*4 = 20, which passes. A count of 0 leaves
	 * values null.
	 */
	private static ResponseData parseEntries(byte[] data, int offset)
	{
		int size = data.length - offset;
		if (size < 12) return null;

		int version = ByteCodec.getInt(data, offset);
		int timestamp = ByteCodec.getInt(data, offset + 4);
		int length = ByteCodec.getInt(data, offset + 8);

		if (size < 12 + length * 4) return null;

		int pos = offset + 12;
		int[] cache = null;
		if (length > 0)
		{
			cache = new int[length];
			for (int i = 0; i < length; ++i)
			{
				cache[i] = ByteCodec.getInt(data, pos + i * 4);
			}
		}
		
		ResponseData t = new ResponseData();
		{
			t.version = version;
			t.timestamp = timestamp;
			t.values = cache;
		}
		return t;
	}
	
}
