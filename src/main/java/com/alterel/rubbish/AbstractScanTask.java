/*
 * Base for scan tasks that holds the progress listener; it stays null until setListener is called.
 */
package com.alterel.rubbish;

public abstract class AbstractScanTask implements ScanTask {
	protected ProgressListener listener = null;

	@Override
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
