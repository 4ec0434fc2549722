/*
 * Builds the binary query packet for a batch of scan entries and turns the encrypted JSON reply
 * back into results on those same entries. encodePacket writes a fixed header, then one 16-byte
 * name hash per entry, taken from each entry's PendingLists tag. It then encrypts from offset 8
 * onward and stores a CRC32 at bytes 2 to 5. On the reply side, decodeToString decrypts and
 * decodes UTF-8, parseResponse builds CacheResponse items from the JSON, and applyResponse pairs
 * those items with the entries in iteration order. The reply's item order must therefore match the
 * request's entry order, and parseAndApply chains the three steps.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import com.alterel.cleancloud.ItemGroup;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.CachePathItem;
import com.alterel.cleancloud.core.util.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheCodec
{
    /**
     * Header layout: 2-byte length at 0, 4-byte CRC at 2, appId at 6, cmdId at 8, 6-byte nodeId at
     * 12 and 16-byte seed at 18, so 2+4+2+4+6+16 = 34.
     */
    public static final int HEADER_LEN = 34;
    public static final int HASH_LEN = 16;

    /**
     * Returns null for an empty or null batch, or for arrays shorter than the header fields need.
     * Every entry's tag must be a PendingLists, or the cast throws ClassCastException.
     */
    public static byte[] encodePacket(Collection<ScanEntry> entries, short appId, int cmdId,
                                      byte[] nodeId, byte[] seed, byte[] key)
    {
        if (entries == null || entries.isEmpty() ||
                nodeId == null || nodeId.length < 6 ||
                seed == null || seed.length < 16 ||
                key == null || key.length < 1)
        {
            return null;
        }

        int count = entries.size();
        // The entry count is stored in a single byte at offset HEADER_LEN, so a larger batch
        // cannot be encoded and must be split by the caller.
        if (count > 255)
        {
            return null;
        }

        // Example: 3 entries give 34 + 1 + 3*16 = 83 bytes. The maximum of 255 entries gives 4115,
        // which still fits in a short.
        short messageLen = (short) (HEADER_LEN + 1 + count * HASH_LEN);
        byte[] packet = new byte[messageLen];
        // Bytes 2 to 5 stay zero here and are filled with the CRC as the last step.
        ByteCodec.putShort(messageLen, packet, 0);
        ByteCodec.putShort(appId, packet, 2 + 4);
        ByteCodec.putInt(cmdId, packet, 2 + 4 + 2);
        System.arraycopy(nodeId, 0, packet, 2 + 4 + 2 + 4, 6);
        System.arraycopy(seed, 0, packet, 2 + 4 + 2 + 4 + 6, 16);

        packet[HEADER_LEN] = (byte) count;
        int offset = HEADER_LEN + 1;
        for (ScanEntry e : entries)
        {
            PendingLists lists = (PendingLists) e.tag;
            ByteCodec.putBytes(lists.nameHash, packet, offset, HASH_LEN);
            offset += HASH_LEN;
        }

        // Encrypts from cmdId (offset 8) to the end, so the length, CRC and appId fields stay
        // readable.
        ByteCodec.crypt(packet, 2 + 4 + 2, packet.length - (2 + 4 + 2), key);

        CRC32 crc32 = new CRC32();
        // The CRC covers appId plus the already encrypted bytes, then the key bytes. It must run
        // after encryption, and it excludes the CRC field itself, so writing the CRC afterwards
        // does not change it.
        crc32.update(packet, 2 + 4, packet.length - (2 + 4));
        crc32.update(key);

        ByteCodec.putInt((int) crc32.getValue(), packet, 2);
        return packet;
    }

    /**
     * Decrypts the caller's array in place, so data holds plaintext afterwards. Returns null when
     * data is null.
     */
    public static String decodeToString(byte[] data, byte[] key)
    {
        if (data == null)
        {
            return null;
        }

        ByteCodec.crypt(data, 0, data.length, key);
        String text = null;

        try
        {
            text = new String(data, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Status -1 means the text was empty, was not valid JSON, or had no "s" array. Status -2
     * carries the server's "e" message, and 0 means "s" was parsed. A JSONException partway
     * through the array leaves status -1 and items unset, because items is assigned only after the
     * loop.
     */
    public static CacheResponse parseResponse(String text)
    {
        CacheResponse response = new CacheResponse();
        response.status = -1;

        if (!TextUtils.isEmpty(text))
        {
            try
            {
                JSONObject root = new JSONObject(text);
                if (root.has("e"))
                {
                    response.status = -2;
                    response.message = root.getString("e");
                }
                else
                {
                    if (root.has("s"))
                    {
                        JSONArray signatures = root.getJSONArray("s");
                        if (signatures != null)
                        {
                            int count = signatures.length();
                            ArrayList<CacheResponseItem> items = new ArrayList<CacheResponseItem>(
                                    count);
                            for (int i = 0; i < count; ++i)
                            {
                                CacheResponseItem responseItem = new CacheResponseItem();
                                responseItem.meta = new ItemGroup();
                                responseItem.lists = new PendingLists();

                                JSONObject item = signatures.getJSONObject(i);
                                // A pkgId of 0 yields an item with kind 1 and empty lists. It is
                                // still added, so that item positions stay aligned with the
                                // request entries.
                                if (item.has("i"))
                                {
                                    responseItem.meta.pkgId = item
                                            .getInt("i");
                                    if (responseItem.meta.pkgId == 0)
                                    {
                                        responseItem.meta.kind = 1;
                                        items.add(responseItem);
                                        continue;
                                    }
                                }

                                int itemCount = 0;
                                if (item.has("d"))
                                {
                                    itemCount += parseItems(responseItem.lists, item,
                                            "d", false, true);
                                }

                                if (item.has("f"))
                                {
                                    itemCount += parseItems(responseItem.lists, item,
                                            "f", false, false);
                                }

                                if (item.has("dr"))
                                {
                                    itemCount += parseItems(responseItem.lists, item,
                                            "dr", true, true);
                                }

                                if (item.has("fr"))
                                {
                                    itemCount += parseItems(responseItem.lists, item,
                                            "fr", true, false);
                                }

                                // Kind 3 when any of the four arrays was non-empty, otherwise 1.
                                // itemCount counts array lengths, including entries parseItems
                                // skipped.
                                responseItem.meta.kind = itemCount > 0 ? 3 : 1;
                                items.add(responseItem);
                            }

                            response.items = items;
                            response.status = 0;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * folder selects the primary or the secondary lists, and regex selects patterns or paths: "d"
     * fills paths, "f" secondaryPaths, "dr" patterns and "fr" secondaryPatterns. A non-empty array
     * replaces that list with a fresh one; an empty array leaves it untouched. The return value is
     * the array length, not the number of entries added.
     */
    private static int parseItems(PendingLists target, JSONObject item, String tag,
                                  boolean regex, boolean folder) throws JSONException
    {
        int ret = 0;
        JSONArray itemArray = item.getJSONArray(tag);
        if (itemArray == null || itemArray.length() == 0)
        {

        }
        else
        {
            // 申请内存空间
            if (folder)
            {
                if (regex)
                {
                    target.patterns = new ArrayList<CachePathItem>(itemArray.length());
                }
                else
                {
                    target.paths = new ArrayList<CachePathItem>(itemArray.length());
                }
            }
            else
            {
                if (regex)
                {
                    target.secondaryPatterns = new ArrayList<CachePathItem>(itemArray.length());
                }
                else
                {
                    target.secondaryPaths = new ArrayList<CachePathItem>(itemArray.length());
                }
            }

            for (int x = 0; x < itemArray.length(); ++x)
            {
                CachePathItem resultItem = new CachePathItem();
                // Fields "o", "c", "t", "p", "i", "f", "m" and "k" are required. If one is
                // missing, the JSONException is caught here and that entry is dropped while the
                // rest continue. "v" defaults to 0.
                try
                {
                    JSONObject item_arr = itemArray.optJSONObject(x);
                    resultItem.privacyType = item_arr.optInt("v",
                            0);
                    resultItem.removeType = item_arr.getInt("o");
                    resultItem.dataType = item_arr.getInt("c");
                    resultItem.cleanType = item_arr.getInt("t");
                    resultItem.path = item_arr.getString("p");
                    resultItem.signId = item_arr.getString("i");
                    resultItem.riskLevel = item_arr
                            .getInt("f");
                    resultItem.order = item_arr.getInt("m");
                    resultItem.sourceType = item_arr
                            .getInt("k");

                    if (folder)
                    {
                        if (regex)
                        {
                            target.patterns.add(resultItem);
                        }
                        else
                        {
                            target.paths.add(resultItem);
                        }
                    }
                    else
                    {
                        if (regex)
                        {
                            target.secondaryPatterns.add(resultItem);
                        }
                        else
                        {
                            target.secondaryPaths.add(resultItem);
                        }
                    }
                }
                catch (JSONException ex)
                {
                }
            }
        }

        // 返回解析数量
        ret = (itemArray != null) ? itemArray.length() : 0;
        return ret;
    }

    /**
     * Returns false only for a null entry collection. Otherwise every entry gets a type: -100 for
     * a null response, the response status when items are absent and the status is non-zero, -101
     * when the status is 0 with no items, and -110 when the reply ran out of items. For example, 3
     * entries with 2 items leave the third at -110.
     */
    public static boolean applyResponse(CacheResponse response, Collection<ScanEntry> entries)
    {
        if (entries == null)
        {
            return false;
        }

        Iterator<CacheResponseItem> itemIter = null;
        if (response != null && response.items != null)
        {
            itemIter = response.items.iterator();
        }

        for (ScanEntry entry : entries)
        {
            if (response == null)
            {
                entry.type = -100;
            }
            else
            {
                if (response.items == null)
                {
                    if (response.status != 0)
                    {
                        entry.type = response.status;
                    }
                    else
                    {
                        entry.type = -101;
                    }
                }
                else
                {
                    if (itemIter != null && itemIter.hasNext())
                    {
                        entry.type = 0;
                        CacheResponseItem item = (CacheResponseItem) itemIter.next();
                        entry.group = item.meta;

                        // Copies the request's nameHash onto the reply's lists before they replace
                        // the tag, so the hash stays with the entry.
                        PendingLists lists = (PendingLists) entry.tag;
                        item.lists.nameHash = lists.nameHash;
                        entry.tag = item.lists;

                        entry.ignored = false;
                        entry.cleanType = 1;
                    }
                    else
                    {
                        entry.type = -110;
                    }
                }
            }
        }

        return true;
    }

    /**
     * If data is null, every entry ends with type -1 and the method still returns true; only a
     * null entries collection gives false.
     */
    public static boolean parseAndApply(byte[] data, byte[] key, Collection<ScanEntry> entries)
    {
        String text = decodeToString(data, key);
        CacheResponse response = parseResponse(text);
        return applyResponse(response, entries);
    }
}
