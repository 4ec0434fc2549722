/*
 * Starts extracting a zip file on a new thread into the zip's own parent directory, using a
 * ZipExtractRunnable and a fresh ZipExtractHandler kept in a static field.
 */
package com.ixvatra.security.update.request.zip;

import android.content.Context;
import android.os.Handler;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

public class ZipExtractor {
    static Handler handler;

    final Context getContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }
    
    public void extract(File zipFile) {
        final String desDir = zipFile.getParent() + "/";
        handler = new ZipExtractHandler(this);
        Thread zipExtractor = new Thread(new ZipExtractRunnable(this, 
            zipFile, desDir));
        zipExtractor.start();
    }
}
