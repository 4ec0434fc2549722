/*
 * A named scan job that reports to a listener and runs under a ScanControl.
 */
package com.alterel.rubbish;

public interface ScanTask{
	void setListener(ProgressListener listener);
    boolean runWith(ScanControl scanControl);
    String getName();
}
