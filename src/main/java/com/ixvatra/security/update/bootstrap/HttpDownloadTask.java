/*
 * Downloads a URL into a file over a URLConnection. download opens the file, reports STATE_START
 * and runs transfer to copy the response through a DownloadOutputWriter. It ends with a STATE_DONE
 * carrying a result code. Subclasses override transfer to change how the body is read, while
 * download keeps the file handling and events.
 */
package com.ixvatra.security.update.bootstrap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class HttpDownloadTask extends DownloadTask {
	
	protected static final int TIMEOUT_MS = 55000;
	
	@Override
	public void download(String url, String savePath,
			DownloadStatusListener listener ,Object arg) {
		this.url = url;
		this.savePath = savePath;
		this.listener = listener;
		FileOutputStream fos = null;
		try {
			// Opening the stream creates or truncates the file; a failure here skips the start
			// event and goes straight to a STATE_DONE with STATE_FAILED as the result.
			fos = new FileOutputStream(savePath);
			DownloadOutputWriter out = new DownloadOutputWriter(this,fos);
				this.listener.onStatus(STATE_START,DownloadTask.CODE_OK,0,null);
				UpdateLog.getInstance().trace(url);
				int err = transfer(url, out,arg);
				// errorMessage, filled when HttpDownloadTask.transfer catches an exception,
				// travels as arg together with the result code.
				this.listener.onStatus( STATE_DONE,err,this.downloadedBytes,errorMessage);					
		}catch (FileNotFoundException e) {
			this.listener.onStatus(STATE_DONE,STATE_FAILED,this.downloadedBytes,null);
			e.printStackTrace();
			UpdateLog.getInstance().trace(" download exception " + e.getMessage()); 
		}catch(Exception e){
			this.listener.onStatus(STATE_DONE,STATE_SKIPPED,this.downloadedBytes,null);
		}finally{
			if(fos!=null)
			try {
				fos.close();
			} catch (IOException e) {e.printStackTrace();}			
		}				
	}

	protected int transfer(String url, DownloadOutputWriter out,Object arg) {
		InputStream is = null;
		try {
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			uc.setConnectTimeout(TIMEOUT_MS);
			uc.setReadTimeout(TIMEOUT_MS);
			uc.setUseCaches(false);			
			uc.connect();
			if(uc instanceof HttpURLConnection) {
				// Any HTTP status of 400 or more ends the transfer with ERR_NETWORK before the
				// body is read; non-HTTP connections skip this check.
				if(((HttpURLConnection)uc).getResponseCode()>=400)return DownloadTask.ERR_NETWORK;
			}
			is = uc.getInputStream();
			byte[] data = new byte[8192];
			int len;
			// A read returning 0 or -1 ends the loop and the method returns CODE_OK.
			while((len = is.read(data))>0) {
				int result= out.writeChunk(data, len);
				if(result != DownloadTask.CODE_OK)return result;
				// Progress is reported before this chunk is counted: with full 8192-byte reads the
				// first event carries 0 and the second 8192.
				this.listener.onStatus(STATE_PROGRESS,result,this.downloadedBytes,null);
				this.downloadedBytes += len;				
			}
		}catch (UnknownHostException  e) {
			this.errorMessage = e.getMessage();
			return DownloadTask.ERR_UNKNOWN_HOST;
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
			return DownloadTask.ERR_NETWORK;
		} finally{
			try {
				if(is!=null) is.close();
			} catch (IOException e) {
			}
		}
		return DownloadTask.CODE_OK;
	}
}
