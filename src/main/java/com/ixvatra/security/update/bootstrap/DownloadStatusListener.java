/*
 * Callback that download tasks use to report start, progress and completion.
 */
package com.ixvatra.security.update.bootstrap;

public interface DownloadStatusListener {
	/**
	 * @param arg 可选参数，根据CODE的不同，有不同的含义
	 */
	public void onStatus(int state,int downloadResult ,int downloadedBytes,Object arg);

}
