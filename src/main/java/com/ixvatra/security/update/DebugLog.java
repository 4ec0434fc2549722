/*
 * Lazily created process-wide log object whose verbose and debug methods discard their messages.
 * The start time in seconds is fixed when the single instance is built, and it names the file that
 * writeToFile appends lines to.
 */
package com.ixvatra.security.update;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugLog {
    private static DebugLog instance = null;
    /**
     * Seconds since the epoch at construction; it is part of the log file name, so one instance
     * writes to one file.
     */
    long startTimeSeconds = 0;
    private DebugLog() {
        startTimeSeconds = System.currentTimeMillis() / 1000;
    }
    
    public static DebugLog getInstance() {
        if (null == instance) {
            instance = new DebugLog();
        }
        
        return instance ;
    }
    
    public void logVerbose (String s) {
    }
    public void logDebug (String s) {
    }
    
    private void writeToFile(String str) {
        // Each entry ends with CRLF so that entries appended across calls stay on separate lines.
        str = str + "\r\n";
        String fileName = Environment.getExternalStorageDirectory() + "/auto_up_" + startTimeSeconds + ".txt";
        File file = new File(fileName); 
        OutputStream osw =  null;    
         try {
        	 // Append mode keeps the earlier entries in the same file.
        	 osw = new FileOutputStream(file, true);
         } catch (FileNotFoundException e) {
                    e.printStackTrace();
         }
         try {
        	 osw.write(str.getBytes());
        	 osw.flush();
         } catch (IOException e) {
                    e.printStackTrace();
         }
    }
}
