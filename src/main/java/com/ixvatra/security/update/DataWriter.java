/*
 * Sink for bytes that downloadUrl streams in; any nonzero return stops the download.
 */
package com.ixvatra.security.update;

public interface DataWriter {
    public int write(byte[] buf, int len);
}
