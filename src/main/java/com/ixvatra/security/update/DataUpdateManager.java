/*
 * Central state for data-file updates. init loads the bundled description file and fixes the data
 * and work folders, putEntry registers each data file by id, and the path, version and URL lookups
 * read from that registry. applyFileUpdate turns a downloaded file into an install pair. Check and
 * update tasks run one at a time on a single-thread executor. Paths are joined by plain
 * concatenation onto dataHome and workDir as formatDirPath left them, so every method that reads
 * these folders needs init to have run first.
 */
package com.ixvatra.security.update;

import android.content.Context;

import com.alterel.api.ApiParams;
import com.alterel.config.CleanConfigPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Registry of the data files and their paths, the update server addresses and the stored data
 * version, and the runner of update tasks. start() installs the data files listed in the bundled
 * description file (asset DES_FILE) through UpdateManager.
 */
public class DataUpdateManager {
    /** Description file bundled in the assets. */
    public static final String DES_FILE = "update.des";

    /**
     * The base addresses are passed through ApiParams.mapUrl on every read rather than used
     * directly.
     */
    private static final String INI_BASE_URL = "https://proxy.update.example";
    private static final String DATA_BASE_URL = "https://dl.update.example";
    private static final String SERVER_PATH = "/up/alterel/version_data.ini";
    /** Preference key of the overall data version. */
    private static final String DATA_VERSION_KEY = "data";

    private static DataUpdateManager instance = null;

    private Context context = null;
    private DesFileParser des = null;
    private String dataHome = null;
    private String workDir = null;
    private boolean locked = false;
    /**
     * Registration and lookups can come from different threads without locking, and a get on an
     * unregistered id yields null.
     */
    private final Map<String, UpdateEntry> entries = new ConcurrentHashMap<String, UpdateEntry>();
    /**
     * A single worker thread, so checks and updates run in submission order and never at the same
     * time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DataUpdateManager getInstance() {
        if (instance == null) {
            instance = new DataUpdateManager();
        }
        return instance;
    }

    /**
     * Loads the description file and works out the data folder
     * (dataDir + [data]path_data) and the work folder (filesDir/update/).
     */
    public void init(Context ctx) {
        // Keeps the application context, so this singleton never holds a short-lived caller
        // context.
        context = ctx.getApplicationContext();
        workDir = FileReplacer.formatDirPath(new File(context.getFilesDir(), "update").getPath());
        // Creates both the work folder and the download subfolder that getDownloadPath points
        // into.
        new File(workDir, "download").mkdirs();
        des = new DesFileParser();
        try {
            // A missing asset (IOException) or one that does not parse leaves des null. start then
            // passes null to UpdateManager, and path_data counts as empty.
            if (!des.loadFromBytes(readAsset(DES_FILE))) {
                des = null;
            }
        } catch (IOException e) {
            des = null;
        }
        String dataPath = des == null ? null : des.getValue("data", "path_data");
        // With no path_data, dataHome is the formatted app data folder alone.
        dataHome = FileReplacer.formatDirPath(FileReplacer.formatDirPath(context.getApplicationInfo().dataDir)
                + (dataPath == null ? "" : dataPath));
    }

    /**
     * Installs the bundled data files on a background thread.
     */
    public void start() {
        // Uses the des that init loaded, so init must run first.
        UpdateManager.getInstance().startUpdateAsync(des);
    }

    public void putEntry(String id, UpdateEntry entry) {
        entries.put(id, entry);
    }

    /**
     * Makes the folder of path and removes the file there.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        // path must have a parent folder, because getParentFile returns null for a bare name.
        file.getParentFile().mkdirs();
        // Removes any old file so the next write starts fresh; a missing file just makes delete
        // return false.
        file.delete();
    }

    /**
     * Copies the bundled asset pathRes to dataPath through a temporary file.
     */
    public static boolean replaceFile(String pathRes, String dataPath) {
        // The asset is written to a temp file beside the target and moved over it by
        // FileReplacer.replace, so a failed read or copy never touches dataPath.
        File tmp = new File(dataPath + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getInstance().context.getAssets().open(pathRes);
            out = new FileOutputStream(tmp);
            FileReplacer.copy(in, out);
            out = null;
            return FileReplacer.replace(tmp.getPath(), dataPath);
        } catch (IOException e) {
            // The temp file is removed on any IOException from open, copy or replace.
            tmp.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public boolean hasFile(String id) {
        return entries.containsKey(id);
    }

    public String getLocalVersion(String id) {
        // The version is read from the installed file itself by FileReplacer, according to the
        // registered type, which is 0 for an unregistered id.
        return FileReplacer.getFileVersion(getFileType(id), getFilePath(id));
    }

    public int getFileType(String id) {
        UpdateEntry entry = entries.get(id);
        // 0 marks an id that was never registered.
        return entry == null ? 0 : entry.type;
    }

    /**
     * Installed path of a registered data file; for any other name, the file of that name in the
     * work folder.
     */
    public String getFilePath(String name) {
        UpdateEntry entry = entries.get(name);
        if (entry != null) {
            // pathData is relative to dataHome; for example, "d/" and "x.db" give "d/x.db".
            return dataHome + entry.pathData;
        }
        // Because of this fallback, getFilePath never returns null.
        return workDir + name;
    }

    /**
     * Where the download of a data file is kept until it replaces the installed file.
     */
    public String getDownloadPath(String id) {
        // Downloads sit in the download folder that init creates, one file per id.
        return workDir + "download/" + id;
    }

    /**
     * The work folder, ending in "/", when sub is null; else the path of sub in it.
     */
    public String getPath(String sub) {
        return sub == null ? workDir : workDir + sub;
    }

    public String getIniBaseUrl() {
        return ApiParams.mapUrl(INI_BASE_URL);
    }

    public String getServerPath() {
        return SERVER_PATH;
    }

    public String getDataBaseUrl() {
        return ApiParams.mapUrl(DATA_BASE_URL);
    }

    public String getFileUrl(String id) {
        return getDataBaseUrl() + "/" + id;
    }

    public String getCurrentDataVersion() {
        return CleanConfigPrefs.getInstance(context).getDataVersion(DATA_VERSION_KEY);
    }

    public String getDbVersion() {
        return getCurrentDataVersion();
    }

    public void setDataVersion(String version) {
        CleanConfigPrefs.getInstance(context).setDataVersion(DATA_VERSION_KEY, version);
    }

    public boolean canUpdate(int bytes) {
        // The comparison is strict, so an exact fit is refused. Because bytes is an int, requests
        // stay below 2 GiB.
        return new File(dataHome).getUsableSpace() > bytes;
    }

    /**
     * Patches are not supported (no patch algorithm here), so files always come whole.
     */
    public boolean usesNewFormat() {
        return false;
    }

    public String getSwitchKey() {
        return "update_switch";
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Makes the replacement of a file from its download: unzips the first entry when compressed,
     * checks md5_target when given, and fills pair with the built file and the installed path.
     * Returns 0, or 3 for a patch or an unreadable download, 4 for an empty zip, 9 for a wrong
     * md5.
     */
    public int applyFileUpdate(String id, PatchInfo info, FileReplacePair pair) {
        // Any nonzero delta marks a patch, which is refused with 3 before anything is read.
        if (info.delta != 0) {
            return 3;
        }
        String src = getDownloadPath(id);
        if (info.compressed) {
            // The unzipped copy sits beside the download with a .unzip suffix, and an unzip error
            // code of 3 or 4 is returned as is.
            String unzipped = src + ".unzip";
            int result = unzipFirst(src, unzipped);
            if (result != 0) {
                return result;
            }
            src = unzipped;
        }
        // A null or empty md5Target skips the check. The comparison ignores case, so an upper-case
        // hex digest also matches.
        if (!CodecUtils.isEmpty(info.md5Target)
                && !info.md5Target.equalsIgnoreCase(UpdateCache.md5Of(new File(src)))) {
            return 9;
        }
        // pair changes only on success, so after an error return it still holds whatever the
        // caller put in it.
        pair.srcPath = src;
        // desPath is the installed location from the registry, or a work-folder path when id is
        // unregistered.
        pair.desPath = getFilePath(id);
        return 0;
    }

    public void startCheck(UpdateChecker checker) {
        executor.execute(checker);
    }

    public void startUpdate(DataUpdater updater) {
        executor.execute(updater);
    }

    /**
     * Only the first entry in the zip's order is extracted, and any others are ignored.
     */
    private static int unzipFirst(String zipPath, String outPath) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> zipEntries = zip.entries();
            if (!zipEntries.hasMoreElements()) {
                return 4;
            }
            FileReplacer.copy(zip.getInputStream(zipEntries.nextElement()), new FileOutputStream(outPath));
            return 0;
        } catch (IOException e) {
            // Open or read failures, including a file that is not a zip, map to 3.
            return 3;
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads a whole asset into memory. It uses context, so it works only after init has set it.
     */
    private byte[] readAsset(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileReplacer.copy(context.getAssets().open(name), out);
        return out.toByteArray();
    }
}
