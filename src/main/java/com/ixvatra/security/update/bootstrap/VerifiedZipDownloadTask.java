/*
 * ZipDownloadTask variant that does not unzip every entry. For a successful download, it copies
 * only the first entry of the archive to savePath + ".unzip" and compares that entry's MD5 with
 * entryMd5. The archive-level md5 still goes to the delegate as in the parent, and all other
 * events keep the parent's handling.
 */
package com.ixvatra.security.update.bootstrap;

import com.ixvatra.security.update.CodecUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VerifiedZipDownloadTask extends ZipDownloadTask {
	/**
	 * Expected MD5 of the first entry's content.
	 */
	String entryMd5 = null;
	public VerifiedZipDownloadTask(String md5,String entryMd5) {
		super(md5);
		this.entryMd5 = entryMd5;
	}
	
	// A finished download has its first entry checked against entryMd5 here; other states pass on.
	@Override
	public void onStatus(int state, int downloadResult, int downloadedBytes, Object arg) {
		if (state == STATE_DONE && downloadResult == DownloadTask.CODE_OK) {
			this.downloadedBytes = downloadedBytes;
			extractAndVerify();
		} else {
			super.onStatus(state, downloadResult, downloadedBytes, arg);
		}
	}
	
	protected void extractAndVerify() {
		ZipFile zipFile = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			// The delegate was given the same save path in download, so this reads the archive
			// just written.
			zipFile = new ZipFile(this.delegate.getSavePath());
			Enumeration<?> enums = zipFile.entries();
			// An archive with no entries reports ERR_EMPTY_ZIP and writes nothing.
			if (!enums.hasMoreElements()){//空的zip
				this.listener.onStatus(STATE_DONE, DownloadTask.ERR_EMPTY_ZIP, this.delegate.getDownloadedBytes(), null);
				return;
			}
			//取第一个entry
			ZipEntry entry = (ZipEntry) enums.nextElement();
			is = zipFile.getInputStream(entry);
	
			MessageDigest md5 = MessageDigest.getInstance ( "MD5" );
			int count;
			byte[] data = new byte[4096];
			String cal_md5 = null;
			// This is a plain file holding the entry's bytes, not a directory as in the parent's
			// unzip.
			fos = new FileOutputStream(this.savePath+".unzip");
			while((count = is.read(data,0,4096)) > 0) { 
            	fos.write ( data , 0 , count ) ;
            	if (md5!=null){
            		md5.update(data, 0, count);                			
            	}
            }
			fos.flush();
			if (md5 != null) {
				cal_md5 = CodecUtils.toHex(md5.digest ( ));
				if(cal_md5!=null && cal_md5.compareToIgnoreCase(this.entryMd5) != 0) {
					this.listener.onStatus(STATE_DONE, DownloadTask.ERR_MD5_MISMATCH, getDownloadedBytes(), null);
					return;
				}
			}
			this.listener.onStatus(STATE_DONE, DownloadTask.CODE_OK, getDownloadedBytes(), null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure opening the archive, reading the entry or writing the copy reports
			// ERR_ZIP; the streams are closed in the finally either way.
			this.listener.onStatus(STATE_DONE, DownloadTask.ERR_ZIP, getDownloadedBytes(), null);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
}
