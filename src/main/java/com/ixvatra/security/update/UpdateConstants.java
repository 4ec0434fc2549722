/*
 * Shared names of data directories and data files, integer codes for the state of an update file,
 * and two helpers that block until UpdateManager reports its data update finished.
 * waitForUpdateReady polls the ready flag that doUpdate sets at the end of a full pass, so callers
 * on any thread stall until that pass completes. getClearpathOtherPath builds on it to return the
 * location DataUpdateManager holds for the clearpath other database.
 */
package com.ixvatra.security.update;

/**
 * 常量
 */
public class UpdateConstants {
    // 配置目录
    public static final String CONFIG_DIR = "config";
    // 数据目录
    public static final String DATA_DIR = "data";

    /*
     * 数据文件名称
     */
    public static final String ALTEREL_APK = "alterel.apk";
    public static final String ANTIVIRUS_DB = "antivirus.db";
    public static final String ANTIVIRUS_LW_DB = "antivirus_lw.db";
    public static final String CLEARPATH5_SOFTDETAIL_DB = "clearpath5_softdetail.db";
    public static final String CLEARPATH_CACHE_DB = "clearpath_cache_5.9.6.db";
    public static final String CLEARPATH_OTHER_DB = "clearpath_other_5.9.6.db";
    public static final String JUNK_WHITE_DB = "junkwhite.db";
    public static final String STRINGS2_CACHE_DB = "strings2_cache.db";
    public static final String STRINGS2_SOFTDETAIL_DB = "strings2_softdetail.db";
    public static final String STRINGS2_OTHER_DB = "strings2_other.db";
    public static final String PROCESS_TIPS_DB = "process_tips2.db";
    public static final String PRIVACY_CACHE_DB = "privacy_cache.db";

    public static final String TAPP_DAT = "tapp.dat";
    public static final String MELIB_DAT = "melib.dat";
    
    public static final String CLEAR_PROCESS_CN_FILTER = "clearprocess_cn_5.10.1.filter";
    public static final String CLEAR_PROCESS_EN_FILTER = "clearprocess_en_5.10.1.filter";

    public static final String ATS2_WL_CN_DAT = "ats2_wl_cn.dat";
    public static final String ATS2_SR_CN_DAT = "ats2_sr_cn.dat";
    public static final String ATS2_WL_EN_DAT = "ats2_wl_en.dat";
    
    /*
     * 升级文件状态
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_ABORTED = 4;
    
    /**
     * 阻塞方法,等待数据更新完成
     * 
     */
    public static void waitForUpdateReady() {
        // Polls every 500 ms with no timeout: if doUpdate never completes, for example because the
        // package lookup fails and it returns early, this loop never ends. An interrupt is printed
        // and the wait goes on.
        while (!UpdateManager.getInstance().isReady()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String getClearpathOtherPath() {
        UpdateConstants.waitForUpdateReady();
        // Waits first so the entries that doUpdate registers with DataUpdateManager exist before the
        // lookup.
        String path = DataUpdateManager.getInstance().getFilePath(CLEARPATH_OTHER_DB);
        return path;
    }
    
}
