/*
 * Finds and reads downloaded zip item folders under a fixed zipfiles root, one folder per sid.
 * findRootDir returns the first subdirectory of the sid folder, loadItem parses the des.txt inside
 * it into a ZipItemInfo, and getVersion reads the version from that. deleteZip removes a sid
 * folder. Lookup and deletion both first check that the canonical path stays under the root.
 */
package com.ixvatra.security.update.request.zip;

import com.ixvatra.security.update.DesFileParser;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.io.IOException;

public class ZipFileManager {
    public final static String TYPE_OP1 = "op1";
    public final static String TYPE_ADV1 = "adv1";
    
    /**
     * Same root that ZipItemsDownloader builds; it downloads each item into zipRoot plus the item
     * id.
     */
    private String zipRoot = null;
    private static ZipFileManager instance = null;

    private ZipFileManager() {
        zipRoot = DataUpdateManager.getInstance().getPath(null) + "zipfiles" + File.separator;
    }

    /**
     * 解析出zip解压后的根目录
     */
    public String findRootDir(String sid) {
        File dir = new File(zipRoot + sid);
        // 查找子目录
        if (isUnderRoot(dir) && dir.exists() && dir.isDirectory()) {
            
            File [] files = dir.listFiles();
            
            // The first subdirectory in listFiles order is returned, and loadItem reads des.txt
            // from it.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    if (!file.getName().equals(".") &&
                            !file.getName().equals("..")) { // 非根目录的话，需要过滤
                        String root = file.getPath();
                        AutoUpLogger.getInstance().log("root path=" + root);
                        return root;
                    }
                }
            }
            
        }
        return null;
    }
    //
    // 全局静态构造
    //
    public static ZipFileManager getInstance() {
        if (instance == null) {
            instance = new ZipFileManager();
        }
        return instance;
    }

    //
    // 从磁盘加载描述文件信息
    //
    public ZipItemInfo loadItem(String sid) {
        String folder = findRootDir(sid);
        AutoUpLogger.getInstance().log(" sid = " + sid);
        // A null or empty sid, or a sid folder without a subdirectory, gives null.
        if (sid == null || sid.length() == 0 ||
                folder == null) {
            return null;
        }
        File f = new File(folder);
        if (f != null && f.exists()) {
            return parseItemDir(new File(folder));
        }
        return null;
    }
    
    public String getVersion(String sid) {
        String version =null;
        ZipItemInfo zi = loadItem(sid);
        if (zi != null) {
            // Asks the parsed des.txt for its version through getValue; stays null when no item
            // folder is found.
            version = zi.desFile.getValue("version", "ver");
        }
        AutoUpLogger.getInstance().log("the version = " + version);
        return version;        
    }
    
    public void deleteZip(String sid) {
        String folder = zipRoot + sid;
        AutoUpLogger.getInstance().log("deleteZipFile delete sid = " + folder);
        File target = new File(folder);
        // Refuses any sid whose canonical path leaves the root, so nothing outside the root is
        // deleted.
        if (!isUnderRoot(target)) {
            return;
        }
        deleteRecursive(target);
        
    }

    private boolean isUnderRoot(File f) {
        try {
            // The trailing separator makes the root itself and siblings such as zipfiles2 fail the
            // test; an IOException counts as outside.
            String base = new File(zipRoot).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Deletes the children depth first, then the directory itself; a plain file passed in is left
     * untouched.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] arrPubFiles = fileOrDirectory.list();
            for (int i = 0; i < arrPubFiles.length; i++) {
                File file = new File(fileOrDirectory, arrPubFiles[i]);
                AutoUpLogger.getInstance().log(" delete zip directly " + file.getPath());
                if (file.isDirectory()) {
                    deleteRecursive(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            fileOrDirectory.delete();
        }
    }
    
    /**
     * 解析文件夹
     */
    private ZipItemInfo parseItemDir(File dir) {
        // Returns null for a missing directory; otherwise des.txt is parsed even when absent, and
        // what that yields is up to DesFileParser.
        ZipItemInfo item = null;
        if ((dir != null) && dir.isDirectory()) {
            String folder = dir.getPath();
            item = new ZipItemInfo(this);
            item.path = folder;
            String strFilePath = item.path + File.separator + "des.txt";
            AutoUpLogger.getInstance().log("file path = " + strFilePath);
            item.desFile = new DesFileParser();
            item.desFile.setFile(new File(strFilePath));
            item.desFile.parse();
            return item;
        }
        return item;
    }
}
