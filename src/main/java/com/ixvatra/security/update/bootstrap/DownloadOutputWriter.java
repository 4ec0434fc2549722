/*
 * Writes each downloaded chunk to the task's file stream. It turns a write failure or a
 * cancellation into the DownloadTask result code that stops HttpDownloadTask's read loop.
 */
package com.ixvatra.security.update.bootstrap;

import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadOutputWriter {
	final HttpDownloadTask owner;
	FileOutputStream outputStream;					
	public DownloadOutputWriter(HttpDownloadTask owner,FileOutputStream fos) {
		this.owner = owner;
		this.outputStream = fos;
	}								
	public int writeChunk(byte[] data, int size) {
		if(outputStream != null) {
			try {
				outputStream.write(data,0,size);
			} catch (IOException e) {
				return DownloadTask.ERR_WRITE_FILE;
			}
		}
		// Cancellation is checked only after the write, so the chunk that sees it is already on
		// disk; with a null stream nothing is written but cancellation is still reported.
		if (owner.isCancelled())return DownloadTask.ERR_STOPPED;
		return DownloadTask.CODE_OK;
	}
}
