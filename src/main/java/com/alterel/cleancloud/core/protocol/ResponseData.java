/*
 * Plain holder with no logic; its fields are set by whoever decodes the reply.
 */
package com.alterel.cleancloud.core.protocol;

/**
 * Body of a binary id-list reply: data version, timestamp and the listed ids.
 */
public class ResponseData {
    public int version;
    public int timestamp;
    public int[] values;
}
