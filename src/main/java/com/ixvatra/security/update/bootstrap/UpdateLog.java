/*
 * Process-wide logger with a lazily created single instance. trace discards its input, while log
 * appends each message as its own line to a file in external storage.
 */
package com.ixvatra.security.update.bootstrap;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateLog {
	private static UpdateLog instance = null;
	long startTime = 0;
	
	private UpdateLog() {
		// Seconds at creation name the log file, so every log call on this instance goes to the
		// same file.
		startTime =  System.currentTimeMillis() / 1000;
	}
	
	public static UpdateLog getInstance() {
		if(instance == null) {
			instance = new UpdateLog();
		}
		return instance;
	}
	
	public void trace(String info) {
		//不输出日志
	}
	
	public void log(String inf) {

            appendToFile(inf);
            
    }
	
	
	private void appendToFile(String strUpdateMsg){
        // CRLF ends each message; the file is reopened in append mode on every call and closed
        // afterward.
        strUpdateMsg += "\r\n";

        String path = Environment.getExternalStorageDirectory() + "/auto_up_" + startTime + ".txt";
        File file = new File(path);
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened, the message is dropped without error.
        if (fileoutputstream == null) {
            return;
        }

        try {
            fileoutputstream.write(strUpdateMsg.getBytes());
            fileoutputstream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fileoutputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
