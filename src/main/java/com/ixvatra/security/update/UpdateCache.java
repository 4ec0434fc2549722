package com.ixvatra.security.update;

import com.alterel.util.KeyEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Downloaded ini files kept under the update folder, named by the md5 of their URL, and reused
 * while their size and md5 still match what version_data.ini announces.
 */
public class UpdateCache {
    private static UpdateCache instance = null;

    public static synchronized UpdateCache getInstance() {
        if (instance == null) {
            instance = new UpdateCache();
        }
        return instance;
    }

    public String getCacheKey(String url) {
        return KeyEncoder.encode(url);
    }

    public String getCachePath(String key) {
        File dir = new File(DataUpdateManager.getInstance().getPath("cache"));
        dir.mkdirs();
        return new File(dir, key).getPath();
    }

    /**
     * The cached file exists, has the given size when size is above 0, and the given md5 when one
     * is given.
     */
    public boolean isValid(String key, int size, String md5) {
        File file = new File(getCachePath(key));
        if (!file.isFile()) {
            return false;
        }
        if (size > 0 && file.length() != size) {
            return false;
        }
        if (CodecUtils.isEmpty(md5)) {
            return true;
        }
        return md5.equalsIgnoreCase(md5Of(file));
    }

    static String md5Of(File file) {
        InputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digester.update(buf, 0, n);
            }
            return CodecUtils.toHex(digester.digest());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
