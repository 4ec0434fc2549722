/*
 * Receives scan progress as an event code, type, value and optional payload.
 */
package com.alterel.rubbish;

public interface ProgressListener {
    void onProgress(int flags, int type, int value, Object obj);
}
