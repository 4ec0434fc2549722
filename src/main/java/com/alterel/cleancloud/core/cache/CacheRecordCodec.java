/*
 * Encodes and decodes cloud name-query messages. encodeRecords packs a header plus one int signId
 * per item into a request that is encrypted past offset 8 and stamped with a CRC. On the reply
 * side, decryptToString turns the bytes into UTF-8 text and parseResult turns that JSON into a
 * CacheQueryResult. applyResult then copies the rules onto the queried items by position.
 * loadAndApply chains these three reply steps.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import com.alterel.cleancloud.RuleInfo;
import com.alterel.cleancloud.CachePathItem;
import com.alterel.cleancloud.core.util.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheRecordCodec {
    /**
     * Bytes per item in an encoded record, each holding one int signId.
     */
    public static final int ENTRY_SIZE = 4;
    /**
     * Offset of the count byte: 2 length + 4 CRC + 2 appId + 4 cmdId + 6 nodeId + 16 seed = 34.
     */
    public static final int COUNT_OFFSET = 34;

    /**
     * Returns null if nodeId has fewer than 6 bytes, seed fewer than 16, items is
     * empty, key is empty, or there are more than 255 items.
     */
    public static byte[] encodeRecords(Collection items, short appId, int cmdId, byte[] nodeId,
                                        byte[] seed, byte[] key) {
        byte[] result = null;
        LinkedList listItems = new LinkedList<>();
        for (Object item : items) {
            listItems.add(item);
        }
        if (nodeId != null && 6 <= nodeId.length && seed != null && 16 <= seed.length && listItems != null
                && !listItems.isEmpty() && key != null && 1 <= key.length) {
            int count = listItems.size();
            int offset;
            if (255 < count) {
                return null;
            }
            // The length is 35 header bytes (COUNT_OFFSET plus the count byte) plus 4 per item, so
            // 3 items give 47 bytes and 255 items give 1055, which still fits a short.
            short recLen = (short) (35 + count * 4);
            result = new byte[recLen];
            offset = 0;
            // bytes 2-5 receive the CRC once the record is complete
            ByteCodec.putShort(recLen, result, offset); offset += 6;
            ByteCodec.putShort(appId, result, offset); offset += 2;
            ByteCodec.putInt(cmdId, result, offset); offset += 4;
            System.arraycopy(nodeId, 0, result, offset, 6); offset += 6;
            System.arraycopy(seed, 0, result, offset, 16); offset += 16;
            result[offset] = (byte) count; offset += 1;
            for (Object o : listItems) {
                CachePathItem recItem = (CachePathItem) o;
                // signId must be a decimal integer; otherwise parseInt throws
                // NumberFormatException out of this method.
                int val = Integer.parseInt(recItem.signId);
                ByteCodec.putInt(val, result, offset); offset += 4;
            }
            // Only bytes from offset 8 are encrypted, so length, CRC and appId stay readable.
            ByteCodec.crypt(result, 8, result.length - 8, key);
            CRC32 crc = new CRC32();
            // The CRC covers every byte from offset 6 after encryption, followed by the key, and
            // is written into bytes 2-5 last, so it never covers itself.
            crc.update(result, 6, result.length - 6);
            crc.update(key);
            ByteCodec.putInt((int) crc.getValue(), result, 2);
        }
        return result;
    }

    /**
     * Hands the caller's array to ByteCodec.crypt over its full length, then reads it as UTF-8;
     * null data gives null.
     */
    public static String decryptToString(byte[] data, byte[] key) {
        String text = null;
        if (data != null) {
            ByteCodec.crypt(data, 0, data.length, key);
            try {
                text = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Status -2 means empty input or an "e" error field, and 0 means a parsed "s" list. -1 covers
     * everything else, including JSON that fails to parse or has neither key.
     */
    public static CacheQueryResult parseResult(String json) {
        CacheQueryResult result = new CacheQueryResult();
        result.status = -1;
        if (TextUtils.isEmpty(json)) {
            result.items = null;
            result.status = -2;
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("e")) {
                    result.status = -2;
                    result.error = jo.getString("e");
                } else if (jo.has("s")) {
                    JSONArray items = jo.getJSONArray("s");
                    if (items != null) {
                        final int count = items.length();
                        ArrayList<RuleInfo> candidates = new ArrayList<RuleInfo>(count);
                        for (int i = 0; i < count; ++i) {
                            RuleInfo ruleInfo = new RuleInfo();
                            jo = items.getJSONObject(i);
                            if (jo.has("d")) {
                                ruleInfo.label = jo.getString("d");
                            }

                            if (jo.has("n")) {
                                ruleInfo.name = jo.getString("n");
                            }

                            // With both flags false, every rule applied by applyResult leaves its
                            // item in the state that dispatchResults keeps out of later name
                            // queries.
                            ruleInfo.isEnabled = false;
                            ruleInfo.isSystem = false;
                            candidates.add(ruleInfo);
                        }

                        result.items = candidates;
                        result.status = 0;
                    } else {
                        result.items = null;
                        result.status = -1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Pairs items with parsed rules by position. On status 0 the leading items get a rule and
     * count 3; items beyond the rule list, or all items on a nonzero status, get count 0. extra is
     * 1 in every case. Example: three items and two rules give counts 3, 3, 0. Returns true
     * whenever items is non-null.
     */
    public static boolean applyResult(CacheQueryResult result, Collection items) {
        if (items == null) {
            return false;
        }
        Iterator<RuleInfo> iter = null;
        if (result != null && result.items != null) {
            iter = result.items.iterator();
        }
        for (Object entry : items) {
            CachePathItem item = (CachePathItem) entry;
            if (result.status != 0) {
                item.extra = 1;
                item.count = 0;
            } else if (iter != null && iter.hasNext()) {
                item.signature = iter.next();
                item.extra = 1;
                item.count = 3;
            } else {
                item.extra = 1;
                item.count = 0;
            }
        }

        return true;
    }

    public static boolean loadAndApply(byte[] bytes, byte[] key, Collection items) {
        String json = decryptToString(bytes, key);
        CacheQueryResult result = parseResult(json);
        return applyResult(result, items);
    }
}
