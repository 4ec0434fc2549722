/*
 * Wraps one ResponseData so that a failed check can leave it null.
 */
package com.alterel.cleancloud.core.protocol;

/**
 * Decoded payload of a binary reply; data stays null until a reply passes its checks.
 */
public class ResponsePayload {
    public ResponseData data;
}
