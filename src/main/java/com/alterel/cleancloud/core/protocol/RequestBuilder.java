/*
 * Plain holder of a channel's header fields plus three collections: int params by name, entries
 * keyed by group and item id in insertion order, and a set of flags.
 */
package com.alterel.cleancloud.core.protocol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Header values of one request channel: application id, data version (cmdId), language (nodeId,
 * six bytes, zero padded), a reserved 16-byte seed, and the request and reply cipher keys. Extra
 * named parameters, entries and flags are kept for the channel.
 */
public class RequestBuilder {
    public short appId;
    public int cmdId;
    public byte[] nodeId = new byte[6];
    public byte[] seed = new byte[16];
    public byte[] key;
    public byte[] responseKey;

    private final HashMap<String, Integer> params = new HashMap<String, Integer>();
    private final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
    private final HashSet<String> flags = new HashSet<String>();

    /**
     * Language tag in nodeId; a tag longer than six bytes is cut.
     */
    public void setLanguage(String language) {
        byte[] node = new byte[6];
        byte[] text = language.getBytes();
        // Copies at most six bytes and leaves the rest zero, e.g. "en" gives e,n,0,0,0,0; a fresh
        // array replaces nodeId, so bytes of a longer earlier tag are not left behind.
        System.arraycopy(text, 0, node, 0, Math.min(text.length, node.length));
        this.nodeId = node;
    }

    public boolean addIntParam(String name, int value) {
        params.put(name, value);
        return true;
    }

    public boolean removeParam(String name) {
        return params.remove(name) != null;
    }

    public boolean addEntry(short group, String itemId, String content) {
        // The key joins group and item id with a colon, e.g. group 2 and item "a" give "2:a"; a
        // repeated key replaces the content but keeps its first position.
        entries.put(group + ":" + itemId, content);
        return true;
    }

    public boolean addFlag(String flag) {
        // False when the flag was already present.
        return flags.add(flag);
    }
}
