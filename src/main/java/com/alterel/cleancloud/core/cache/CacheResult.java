/*
 * decodePacket sets code 0 and payload.data on success and leaves -1 otherwise; it does not set
 * text.
 */
package com.alterel.cleancloud.core.cache;

public class CacheResult
{
	public com.alterel.cleancloud.core.protocol.ResponsePayload payload;
	public String text;
	public int code = -1;
}
