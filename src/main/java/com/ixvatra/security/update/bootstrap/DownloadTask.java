/*
 * Base for download tasks that holds the url, save path, listener, byte count and cancel flag that
 * subclasses fill in during download, plus the state and result codes passed to
 * DownloadStatusListener.
 */
package com.ixvatra.security.update.bootstrap;

public abstract class DownloadTask {
	
	public final static int STATE_START =1; //开始下载
	public final static int STATE_PROGRESS =2; //下载中
	public final static int STATE_DONE =3; //下载结束
	
	/**
	 * Result codes are negative; STATE_SKIPPED and STATE_FAILED are positive, yet HttpDownloadTask
	 * also passes them as the result argument of STATE_DONE.
	 */
	public final static int CODE_OK = -1000; //下载成功
	public final static int ERR_CANCELLED = -1001; //下载被取消
	public final static int ERR_STOPPED = -1002; //用户停止
	public final static int ERR_EMPTY_ZIP = -1004; //zip包为空或解压失败
	public final static int ERR_OPEN_FILE = -1005;
	public final static int ERR_WRITE_FILE = -1006;
	public final static int ERR_CONNECT = -1007;
	public final static int ERR_HTTP_STATUS = -1008;
	public final static int ERR_MD5_MISMATCH = -1009;
	public final static int ERR_NETWORK = -1010; //网络问题
	public final static int ERR_UNKNOWN_HOST = -1011; //域名问题
	public final static int STATE_SKIPPED = 1017;
	public final static int STATE_FAILED = 1018;
	public final static int ERR_ZIP = -1012;
	
	protected String url = null;
	protected String savePath = null;
	/**
	 * Volatile so a setCancelled call from another thread is seen by DownloadOutputWriter, which
	 * checks it after every written chunk.
	 */
	protected volatile boolean cancelled = false;
	protected DownloadStatusListener listener; 
	protected int downloadedBytes = 0;
	protected String errorMessage ;
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public abstract void download(String url,String savePath,
			DownloadStatusListener listener,Object arg);

	public String getSavePath() {
		return savePath;
	}
	
	public String getUrl(){
		return url;
	}

	public int getDownloadedBytes() {
		return downloadedBytes;
	}
}
