/*
 * Hooks that a directory walk calls to skip paths and to report found folders and progress.
 */
package com.alterel.rubbish;

public interface ScanTaskListener {

    boolean isSkipped(String path);

    void onFolderFound(String path, int depth);

    void onProgressPath(String path);

    void setProgressTotal(int progress);

    void onProgressStep();
}
