package com.alterel.rubbish;

public interface ScanTaskListener {

    boolean isExcluded(String path);

    /**
     * EmptyFolderScanTask treats the int as the number of folders under path.
     */
    void scanFolder(String path, int depth);

    void onFolderFound(String path);

    void onProgress(int progress);

    void onFinished();
}
