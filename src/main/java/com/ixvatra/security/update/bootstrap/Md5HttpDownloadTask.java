/*
 * Runs the same download loop as HttpDownloadTask.transfer. When arg is a non-null expected MD5
 * string, the body is read through a DigestInputStream, so the digest covers every byte handed to
 * the writer. A mismatch after the full read returns ERR_MD5_MISMATCH.
 */
package com.ixvatra.security.update.bootstrap;

import com.ixvatra.security.update.CodecUtils;
import com.ixvatra.security.update.request.zip.AutoUpLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Md5HttpDownloadTask extends HttpDownloadTask {
	
	@Override
	protected int transfer(String url, DownloadOutputWriter out,Object arg) {
		
		MessageDigest md5 = null;
		// The cast sits outside the try, so a non-String arg throws out to download, which reports
		// STATE_SKIPPED.
		String referedMd5 = (String)arg;
		InputStream is = null;
		try {
			URL u = new URL(url);
            URLConnection conn = u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.connect();
            if (conn instanceof HttpURLConnection) {
            	if(((HttpURLConnection)conn).getResponseCode()>=400)return DownloadTask.ERR_NETWORK;			
            }
            is = conn.getInputStream();
            //md5
            if (referedMd5 != null) {
                md5 = MessageDigest.getInstance("MD5");
                is = new DigestInputStream(is, md5);
            }
            byte[] data = new byte[8192];
            int len;
            while((len = is.read(data))>0) {
                int result= out.writeChunk(data, len);
                if(result != DownloadTask.CODE_OK)return result;
                this.listener.onStatus(STATE_PROGRESS,result,this.downloadedBytes,null);
                this.downloadedBytes += len;                
            }
            // Checked only after the stream is exhausted, so the file is already fully written
            // when a mismatch is reported.
            if (md5 != null) {
            	String calculatedMd5 = CodecUtils.toHex(md5.digest());
                // Compared ignoring case, so the letter case of the expected hex string does not
                // matter.
                if(calculatedMd5.compareToIgnoreCase(referedMd5)!=0){
                	AutoUpLogger.getInstance().trace(" md5 is not match");     
                	return DownloadTask.ERR_MD5_MISMATCH;
                }
                else{
                	AutoUpLogger.getInstance().trace(" md5 is  match");
                }
			 }
		}catch (Exception e) {
			// Unlike the parent, errorMessage is left unchanged here, so STATE_DONE carries
			// whatever it held before.
			return DownloadTask.ERR_NETWORK;
		} finally{
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
			}
		}
		return DownloadTask.CODE_OK;
	}
}
