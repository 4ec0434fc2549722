/*
 * Callback contract for a cache scan: step changes, per-file and per-path found or done events,
 * scanned paths, moved files and an end signal, on top of IProgressCtrl.
 */
package com.alterel.rubbish;

import com.alterel.util.IProgressCtrl;

import java.io.File;

public interface CacheScanListener extends IProgressCtrl {
    public abstract void onStep(int step);

    public abstract void onFileDone(File file, int flags);

    public abstract void onFileFound(File file, int flags);

    public abstract void onPathDone(String path, int what);

    public abstract void onPathFound(String path, int what);

    public void onPathScanned(String what);

    public abstract void onEnd(int flags);

    public void onFileMoved(int flags, File file1, File file2);
}
