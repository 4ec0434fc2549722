/*
 * Runs the data update described by a parsed description file, either on a new thread or on the
 * caller's thread. doUpdate holds a lock so runs never overlap. It clears old databases when the
 * stored config version flag differs, hands the file to CleanerScanner and resolves the app's data
 * directory. It then walks each section, registers non-sqlite entries with DataUpdateManager, and
 * replaces a data file whenever the section's version is newer than the installed one. The ready
 * flag is false during a run and turns true only after the walk finishes;
 * UpdateConstants.waitForUpdateReady polls this flag.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alterel.config.CleanConfigPrefs;
import com.drarivik.cleaner.scanner.CleanerScanner;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.Iterator;

/**
 * 数据升级模块。根据描述文件，对数据进行升级。
 */
public class UpdateManager {
    /*
     * 配置文件版本标识
     */
    private static final String CONFIG_VERSION_FLAG = "3";

    private static UpdateManager instance = null;

    private DesFileParser source = null;
    private Object lock = new Object();
    /**
     * Volatile so that a polling thread sees the value written by the update thread.
     */
    private volatile boolean ready = false;

    private UpdateManager(){
        source = null;
        ready = false;
    }

    public synchronized static UpdateManager getInstance(){
        if (instance == null){
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * 启动一个升级线程，此方法立刻返回。
     * @param s 描述文件句柄
     */
    public void startUpdateAsync(DesFileParser s){
        if (s != null){
            source = s;
            // Cleared before the thread starts, so a poller can't see a true left over from a
            // previous run.
            ready = false;
            new UpdateThread(this).start();
        }
    }

    /**
     * 运行同步升级操作
     * @param s 描述文件句柄
     */
    public void runUpdateSync(DesFileParser s) {
        if (s != null){
            // Runs on the caller's thread and blocks until doUpdate finishes or returns early.
            source = s;
            this.doUpdate();
        }
    }

    public boolean isReady(){
        return ready;
    }

    /**
     * 升级操作。此方法为线程执行体。
     */
    final void doUpdate(){
        synchronized(lock){
            // This run keeps the handle it starts with; a later call replaces only the field.
            DesFileParser source = this.source;
            ready = false;

            Context context = MoSecurityApplication.getInstance().getApplicationContext();
            CleanConfigPrefs clearConfigPreference = CleanConfigPrefs.getInstance(context);
            String configVersionFlag = clearConfigPreference.getConfigVersionFlag();
            if (!CONFIG_VERSION_FLAG.equals(configVersionFlag)) {
                // 删除所有数据库
                deleteOldDatabases(context);
                clearConfigPreference.setConfigVersionFlag(CONFIG_VERSION_FLAG);
            }

            CleanerScanner.getInstance().loadConfig(source, false);

            Iterator<String> list = source.getSectionNames().iterator();

            ApplicationInfo info = null;
            String dataBase = null;
            try{
                PackageManager pm = context.getPackageManager();
                info = pm.getApplicationInfo(context.getPackageName(), 0);
                dataBase = FileReplacer.formatDirPath(info.dataDir);
            }
            catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
                // Returning here leaves ready false, so waitForUpdateReady keeps waiting.
                return;
            }

            // Every entry's pathData below is resolved relative to this directory, built from the
            // app data directory and the data section's path_data.
            String dataHome = dataBase + source.getValue("data", "path_data");
            dataHome = FileReplacer.formatDirPath(dataHome);

            while(list.hasNext()){
                String name = list.next();
                // The data and config sections are not treated as data items.
                if (name.equals("data") || name.equals("config")){
                    continue;
                }

                UpdateEntry entry = new UpdateEntry();
                entry.load(source, name);

                // Sqlite entries are neither registered with DataUpdateManager nor replaced here.
                if (UpdateEntry.TYPE_SQLITE == entry.type){
                    /*
                     * sqlite 类型的数据项在此不处理
                     */
                    continue;
                }
                DataUpdateManager.getInstance().putEntry(name, entry);

                String dataPath = dataHome + entry.pathData;

                String newVersion = source.getValue(name, "version");
                String oldVersion = FileReplacer.getFileVersion(entry.type,
                        dataPath);
                
                // 新版本号大于老版本号则进行更新
                if (VersionUtils.compareVersions(newVersion, oldVersion) > 0) {
                    DataUpdateManager.prepareFile(dataPath);
                    
                    if (DataUpdateManager.replaceFile(source.getValue(name, "path_res"),
                            dataPath)) {
                        // Only after a successful replace, and only for non-binary entries, is
                        // newVersion recorded against dataPath in CleanConfigPrefs.
                        if (UpdateEntry.TYPE_BINARY != entry.type) {
                            CleanConfigPrefs.getInstance(
                                    MoSecurityApplication.getInstance())
                                    .setDataVersion(dataPath, newVersion);
                        }
                    } 
                }
            }
            
            // Set only after every section has been processed, still under the lock.
            ready = true;
        }
    }

    /**
     * 删除以前的所有数据库
     */
    private void deleteOldDatabases(Context context) {
        File file = FileReplacer.getDatabaseDir(context);
        // Nothing is deleted when the database directory is missing or is not a directory.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        String[] dbFileNames = new String[] {
            "strings.db",
            "clearpath3.edb",
            "clearpath3.db",
            "clearpath2.db",
            "strings.db-journal",
            "clearpath4.edb",
            "strings2.db",
            "strings2.db-journal",
            "clearpath4_cache.edb",
            "clearpath4_other.edb",
            "clearpath4_softdetail.edb",
            "clearpath5_softdetail.db",
            "clearpath5_cache.db",
            "strings2_softdetail.db",
            "privacy_cache.db" 
            };
        int dbCount = dbFileNames.length;
        for (int i = 0; i < dbCount; i++) {
            File dbFile = new File(file, dbFileNames[i]);
            // Only regular files are deleted, and the result of delete is ignored.
            if (dbFile.exists() && dbFile.isFile()) {
                dbFile.delete();
            }
        }
    }
}
