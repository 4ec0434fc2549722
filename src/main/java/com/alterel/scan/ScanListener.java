/*
 * Receives progress for each package name and reports cancellation.
 */
package com.alterel.scan;

public interface ScanListener {

    void onProgress(String pkg);

    boolean isCancelled();
}
