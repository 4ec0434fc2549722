/*
 * Outcome of one network query: the request URL, an error code and message, the HTTP status, the
 * declared length and the body bytes.
 */
package com.alterel.cleancloud.core.base;

public class NetQueryResult {
	public String requestUrl;
	public int errorCode;
	public String errorMessage;

	public int responseCode;
	public int contentLength;
	public byte[] responseBody;
}
