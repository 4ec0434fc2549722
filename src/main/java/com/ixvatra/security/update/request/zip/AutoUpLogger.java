/*
 * Debug logger used across the zip package. log and trace discard their input. Only writeLog
 * writes anything: it appends a line ending in CRLF to a file in external storage, named after the
 * instance's creation time in seconds, so one process run writes to one file.
 */
package com.ixvatra.security.update.request.zip;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AutoUpLogger {
    private static AutoUpLogger instance = null;
    long startTime = 0;
    
    private AutoUpLogger() {
        // Seconds since the epoch, fixed for the life of the singleton and used in the log file
        // name.
        startTime = System.currentTimeMillis() / 1000;
    }
    public static AutoUpLogger getInstance() {
        if (instance == null) {
            instance = new AutoUpLogger();
        }
        return instance;
    }
    public void log(String s) { // for debug
    }
    public void trace(String s) { // for debug
    }
    public void writeLog(String l) {
        appendToFile(l);
    }
    private void appendToFile(String s) {
        String data = s + "\r\n";
        String logPath = Environment.getExternalStorageDirectory() + "/auto_up_" + startTime +".txt";
        File logFile = new File(logPath);
        OutputStream outputStream = null;
        try {
            // Opened in append mode, so each call adds to the existing file; if opening fails, the
            // line is dropped.
            outputStream = new FileOutputStream(logFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(data.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
