package com.ixvatra.security.update.request.zip;

import com.ixvatra.security.update.FileReplacer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a file into a folder (entries that would land outside it are refused), then tells the
 * extractors' handler with message 1.
 */
class ZipExtractRunnable implements Runnable {
    final File zipFile;
    final String desDir;

    ZipExtractRunnable(ZipExtractor extractor, File zipFile, String desDir) {
        this.zipFile = zipFile;
        this.desDir = desDir;
    }

    @Override
    public void run() {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            String base = new File(desDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(desDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                FileReplacer.copy(zip.getInputStream(entry), new FileOutputStream(target));
            }
            ZipExtractor.handler.sendEmptyMessage(1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
