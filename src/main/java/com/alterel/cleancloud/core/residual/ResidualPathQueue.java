/*
 * Sends batches of folder keys to the residual path service and turns each answer into a CloudRule
 * on the matching ScanResultItem. CloudRequestBase drives the exchange: it calls buildRequest with
 * a RequestBuilder holding the ids, seed and keys, sends the packet, then calls handleResponse
 * with the result and the same builder. The static helpers encodeKeys, decodeAnswers, failureCode
 * and toList are shared with ResidualResultQueue, so a change to the packet or reply format
 * affects both queries.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudRecordInfo;
import com.alterel.cleancloud.CloudRule;
import com.alterel.cleancloud.ScanCallback;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.core.base.CloudRequestBase;
import com.alterel.cleancloud.core.base.NetQueryResult;
import com.alterel.cleancloud.core.cache.CacheCodec;
import com.alterel.cleancloud.core.protocol.RequestBuilder;
import com.alterel.cleancloud.core.util.ByteCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network client of the residual path query (/rpq): which app a folder belongs to.
 * <p>
 * Request: the header of the cache packets (length, CRC32, appId, cmdId, nodeId = language, seed;
 * encrypted from byte 8, CRC over bytes 6.. plus the key), the count at byte 34, then per item a
 * 2-byte length and the UTF-8 path key. Reply: JSON encrypted whole with the response key,
 * {"e":"message"} or {"s":[answer, ...]} with one answer per item in order. A path answer is
 * {"i":ruleId,"k":kind,"c":category,"st":storageType,"t":title,"p":package,"v":visible,
 * "u":unsure,"x":[owner package, ...],"r":[owner regex, ...]}, or {} for an unknown folder.
 */
class ResidualPathQueue extends CloudRequestBase<ScanCallback> {
    private static final String PATH = "/rpq";

    static final String[] URLS = {
            "http://query.example" + PATH,
            "http://203.0.113.1" + PATH,
            "http://203.0.113.2" + PATH };

    static final String[] CDN_URLS = {
            "http://cdn.example" + PATH,
            "http://203.0.113.3" + PATH,
            "http://203.0.113.4" + PATH };

    public ResidualPathQueue(Context context, CleanCloudEnvironment config) {
        super(context, config, URLS, CDN_URLS);
        // The slot follows the active endpoint set; ResidualResultQueue takes 3 and 4, so the two
        // queries never share a slot.
        setRequestSlot(usesCdnUrls() ? 2 : 1);
    }

    @Override
    protected byte[] buildRequest(RequestBuilder request, Collection items, ScanCallback callback) {
        // Keys come from the PathHash each item carries in extra and keep the order of items,
        // which handleResponse relies on to pair answers back by position.
        ArrayList<String> keys = new ArrayList<String>(items.size());
        for (Object item : items) {
            keys.add(((PathHash) ((ScanResultItem) item).extra).key);
        }
        return encodeKeys(keys, request);
    }

    @Override
    protected boolean handleResponse(RequestBuilder request, Collection items, NetQueryResult result) {
        // Each item gets one of three outcomes. If the whole reply failed, it gets failureCode:
        // the transport code, or -2. If an answer is present, the rule is applied. If the reply is
        // shorter than the batch, only the surplus items get -110; for example, with 3 items and 2
        // answers, only the third gets -110.
        JSONArray answers = decodeAnswers(result, request.responseKey);
        int index = 0;
        for (Object obj : items) {
            ScanResultItem item = (ScanResultItem) obj;
            if (answers == null) {
                item.type = failureCode(result);
            } else if (index < answers.length()) {
                applyAnswer(item, answers.optJSONObject(index));
            } else {
                item.type = -110;
            }
            ++index;
        }
        // False only when no answers could be read at all; a short reply still returns true.
        return answers != null;
    }

    private static void applyAnswer(ScanResultItem item, JSONObject answer) {
        // Missing fields fall back to the opt defaults of 0 and the empty string, so {} for an
        // unknown folder still yields a rule with id 0 and empty lists rather than no rule;
        // visible defaults to true and unsure to false.
        CloudRule rule = new CloudRule();
        rule.ruleId = answer.optInt("i");
        rule.kind = answer.optInt("k");
        rule.category = answer.optInt("c");
        rule.storageType = answer.optInt("st");
        rule.excludes = toList(answer.optJSONArray("x"));
        rule.patterns = toList(answer.optJSONArray("r"));
        rule.info = new CloudRecordInfo();
        rule.info.title = answer.optString("t");
        rule.info.pkgName = answer.optString("p");
        rule.info.isVisible = answer.optBoolean("v", true);
        rule.info.unsure = answer.optBoolean("u");
        // Type 0 marks the item as answered, which ResidualResultFilter checks before it looks one
        // level deeper; stale is cleared because the answer is fresh.
        item.rule = rule;
        item.type = 0;
        item.level = 1;
        item.stale = false;
    }

    static ArrayList<String> toList(JSONArray array) {
        // Never returns null: a missing or non-array field gives an empty list, and entries that
        // are not strings are converted to text by optString.
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * The packet for the given keys, or null for none or more than 255.
     */
    static byte[] encodeKeys(Collection<String> keys, RequestBuilder request) {
        // The count is one byte at offset 34, hence the limit of 255; larger batches must be split
        // by the caller, and null means there is nothing to send.
        if (keys.isEmpty() || keys.size() > 255) {
            return null;
        }
        ArrayList<byte[]> raw = new ArrayList<byte[]>(keys.size());
        // 35 bytes of header and count, then 2 + n bytes per key; for example, keys "ab" and "é"
        // (2 UTF-8 bytes each) give 35 + 4 + 4 = 43.
        int length = 35;
        for (String key : keys) {
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            raw.add(bytes);
            length += 2 + bytes.length;
        }
        // Bytes 2 to 5 stay zero until the CRC is written last.
        byte[] packet = new byte[length];
        ByteCodec.putShort((short) length, packet, 0);
        ByteCodec.putShort(request.appId, packet, 6);
        ByteCodec.putInt(request.cmdId, packet, 8);
        System.arraycopy(request.nodeId, 0, packet, 12, 6);
        System.arraycopy(request.seed, 0, packet, 18, 16);
        // The cast keeps the low 8 bits, so a count of 255 is stored as 0xFF.
        packet[34] = (byte) keys.size();
        int offset = 35;
        for (byte[] bytes : raw) {
            ByteCodec.putShort((short) bytes.length, packet, offset);
            ByteCodec.putBytes(bytes, packet, offset + 2, bytes.length);
            offset += 2 + bytes.length;
        }
        // Encryption starts at byte 8, so the length, the CRC slot and appId stay readable; it
        // must run before the CRC, which covers the encrypted bytes.
        ByteCodec.crypt(packet, 8, length - 8, request.key);
        CRC32 crc = new CRC32();
        // The CRC starts at byte 6, just past its own slot, so the zero placeholder is never part
        // of it; appending the key ties the checksum to it.
        crc.update(packet, 6, length - 6);
        crc.update(request.key);
        ByteCodec.putInt((int) crc.getValue(), packet, 2);
        return packet;
    }

    /**
     * The "s" array of a reply, or null when the request failed or the reply is an error or
     * unreadable.
     */
    static JSONArray decodeAnswers(NetQueryResult result, byte[] key) {
        // A transport error or a missing body stops here before any decoding; errorCode 0 with a
        // null body later maps to -2 in failureCode.
        if (result.errorCode != 0 || result.responseBody == null) {
            return null;
        }
        try {
            // The whole body is decoded with the response key into JSON text; an {"e":...} reply
            // has no "s" and yields null just like a parse failure.
            JSONObject root = new JSONObject(CacheCodec.decodeToString(result.responseBody, key));
            return root.has("s") ? root.getJSONArray("s") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The request's error code, or -2 for an error or unreadable reply.
     */
    static int failureCode(NetQueryResult result) {
        // Non-zero means the transport failed; zero means the transport worked but the reply was
        // an error or could not be read.
        return result.errorCode != 0 ? result.errorCode : -2;
    }
}
