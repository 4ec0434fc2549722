/*
 * Adapts a ScanListener to the progress interfaces: report forwards each name to onProgress, and
 * isStop returns isCancelled. The scanner is kept in a final field, and a null listener makes
 * either call throw.
 */
package com.alterel.scan;

import com.alterel.util.IProgressCtrl;
import com.alterel.util.ProgressReporter;

public class ScanProgressAdapter implements IProgressCtrl, ProgressReporter {

    public ScanProgressAdapter(ResidualScanner scanner, ScanListener listener) {

        this.scanner = scanner;
        this.listener = listener;
    }

    @Override
    public void report(String name) {
        listener.onProgress(name);
    }

    @Override
    public boolean isStop() {
        return listener.isCancelled();
    }

    final ResidualScanner scanner;
    private ScanListener listener;
}
