/*
 * Base for runnable update jobs: it keeps a state, an error code and a cancel flag, reports to
 * MonitorManager under the task's type, and provides the shared download and version-check steps.
 * Subclasses fetch a PatchInfo either from its path2 or from a base URL plus path. downloadUrl
 * streams the bytes into a DataWriter while optionally hashing them, then checks size and MD5.
 * needToUpdate decides from a parsed description file whether a newer version of a named item is
 * offered and allowed for the running app.
 */
package com.ixvatra.security.update;

import android.text.TextUtils;

import com.ixvatra.security.AppIdentity;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 所有更新任务的基类。<br>
 * 
 */
public abstract class UpdateTask implements Runnable {
    /**
     * 
     * 更新任务的状态
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_VERIFYING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;

    protected static final String ENCODING_UTF8 = "UTF-8";
    protected static final int TIMEOUT_MS = 50000;

    public static final int RESULT_OK = 0;
    public static final int RESULT_UPDATED = 1;
    public static final int RESULT_SKIPPED = 2;
    public static final int RESULT_NOT_NEEDED = 3;
    public static final int RESULT_PENDING = 4;
    public static final int RESULT_RETRY = 5;
    public static final int RESULT_BAD_MD5 = 6;
    public static final int RESULT_CANCELLED = 7;
    public static final int RESULT_SIZE_MISMATCH = 8;

    private int state = STATE_NONE;
    private int errorCode = 0;
    /**
     * Volatile so that a cancel from another thread is seen by the running task.
     */
    private volatile boolean cancelled = false;
    /**
     * Set by the constructor and passed to MonitorManager with each report.
     */
    private Integer type = 0;

    /**
     * update_switch 取值
     */
    public static final int UPDATE_SWITCH_NONE = 0;
    public static final int UPDATE_SWITCH_1 = 1;
    public static final int UPDATE_SWITCH_2 = 2;
    public static final int UPDATE_SWITCH_3 = 3;
    public static final int UPDATE_SWITCH_4 = 4;
    public static final int UPDATE_SWITCH_5 = 5;
    public static final int UPDATE_SWITCH_6 = 6;
    public static final int UPDATE_SWITCH_7 = 7;
    public static final int UPDATE_SWITCH_8 = 8;
    public static final int UPDATE_SWITCH_9 = 9;
    public static final int UPDATE_SWITCH_10 = 10;
    public static final int UPDATE_SWITCH_11 = 11;
    public static final int UPDATE_SWITCH_12 = 12;
    public static final int UPDATE_SWITCH_13 = 13;
    public static final int UPDATE_SWITCH_14 = 14;
    public static final int UPDATE_SWITCH_15 = 15;
    public static final int UPDATE_SWITCH_16 = 16;

    /**
     * Only switches 1, 2, 3, 7 and 8 pass; every other value, including 0, returns false.
     */
    public static boolean isSwitchAllowed(int flag) {
        if (flag ==  UPDATE_SWITCH_2
            || flag == UPDATE_SWITCH_3
            || flag == UPDATE_SWITCH_7
            || flag == UPDATE_SWITCH_8
            || flag == UPDATE_SWITCH_1) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * 根据 update_switch 判断是否更新数据
     * @param flag
     * @return
     */
    public static boolean canUpdateData(int flag) {
        DebugLog.getInstance().logVerbose(" canUpdateData updateSwitch = " + flag);
        // Data updates pass for switches 1, 2, 4, 6 and 8. This set is not the same as the one in
        // isSwitchAllowed: 3 passes there but not here.
        if (flag == UPDATE_SWITCH_2
                || flag == UPDATE_SWITCH_4
                || flag == UPDATE_SWITCH_8
                || flag == UPDATE_SWITCH_6
                || flag == UPDATE_SWITCH_1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 标记任务为已取消。
     */
    public void cancel() {
        // Only sets the flag; a task stops only at points where it calls checkCancelled.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    protected void clearCancel() {
        cancelled = false;
    }

    /**
     * 取得任务运行状态。
     * @return 当前状态
     */
    public int getState() {
        return state;
    }

    protected void setState(int s) {
        state = s;
    }

    /**
     * 取得错误码。
     * @return 当前错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    protected void setErrorCode(int s) {
        errorCode = s;
    }

    protected UpdateTask(int type) {
        this.type = type;
    }

    protected void reportToMonitor() {
        MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_UPDATE, type, this);
    }

    protected void setStateAndReport(int s) {
        setState(s);
        // The state is set before reporting, so a monitor that reads getState from this task sees
        // the new value.
        reportToMonitor();
    }

    protected boolean checkCancelled() {
        if (cancelled) {
            // Error code 2 marks cancellation; the flag stays set, so later checks report it as
            // well.
            setErrorCode(2);
            return true;
        }
        return false;
    }

    protected int fetchFile(PatchInfo fileInfo, DataWriter dataWriter) {
        // A null or empty path2 means there is no alternate source, and RESULT_NOT_NEEDED (3) is
        // returned without any network access.
        if (TextUtils.isEmpty(fileInfo.path2))
            return RESULT_NOT_NEEDED;
        return downloadUrl(fileInfo.path2, fileInfo, dataWriter);
    }

    protected int fetchFromUrlBase(String urlBase, PatchInfo fileInfo,
            DataWriter dataWriter) {
        // Plain concatenation, so urlBase must end in a slash unless path begins with one.
        String url = urlBase + fileInfo.path;
        return downloadUrl(url, fileInfo, dataWriter);
    }

    /**
     * 下载并写出文件。返回 0 表示成功，10 表示连接、读取或大小校验失败，
     * 9 表示 md5 不符，其他值为写出时返回的错误码。
     */
    protected int downloadUrl(String urlStr, PatchInfo fileInfo,
            DataWriter dataWriter) {
        InputStream is = null;

        try {
            DebugLog.getInstance().logVerbose("abc:" + urlStr);
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);

            conn.connect();
            // Only HTTP connections get the status check; any 4xx or 5xx status returns 10 before
            // any body is read.
            if (conn instanceof HttpURLConnection) {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                if (httpConn.getResponseCode() >= 400) {
                    return 10;
                }
            }

            is = conn.getInputStream();
            MessageDigest md = null;
            // Hashing happens only when an md5 is given; the wrapping stream updates the digest on
            // every read below.
            if (fileInfo.md5 != null) {
                md = MessageDigest.getInstance("MD5");
                is = new DigestInputStream(is, md);
            }

            byte[] buf = new byte[8192];
            int totalRead = 0;
            for (;;) {
                int nRead = is.read(buf);
                // End of stream (-1) ends the loop, and so does a read of 0.
                if (nRead <= 0) {
                    break;
                }

                int ret = dataWriter.write(buf, nRead);
                // A writer's nonzero code goes straight back to the caller; finally still closes
                // the stream.
                if (ret != 0) {
                    return ret;
                }

                totalRead += nRead;
            }
            
            // A size of 0 skips this check. With size 5000 and 4990 bytes read, 10 is returned
            // after all the bytes have already been handed to the writer.
            if (fileInfo.size != 0 && fileInfo.size != totalRead) {
                return 10;
            }

            if (md != null) {
                byte[] digest = md.digest();
                String hexDigest = CodecUtils.toHexString(digest);
                // The hex comparison ignores case, so an upper-case md5 in the description file
                // still matches.
                if (0 != hexDigest.compareToIgnoreCase(fileInfo.md5)) {
                    return 9;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a timeout or a read error, becomes 10.
            return 10;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return RESULT_OK;
    }

    protected static boolean needToUpdate(DesFileParser data, String name, String version) {
        int minVersion = -1;
        // The minimum app version code is read from the version section under name plus
        // _minvercode; a missing or non-numeric value leaves -1, which a positive app version code
        // always exceeds.
        String minVerCode = data.getValue("version", name+"_minvercode");
        if(minVerCode != null) {
            try {
                minVersion = Integer.parseInt(minVerCode);
            } catch (NumberFormatException e) {
            }
        }
        if (AppIdentity.getVersionCode (MoSecurityApplication.getInstance ())
                < minVersion) {
            DebugLog.getInstance().logVerbose(" needToUpdate return false");
            return false;
        }
        
        boolean ret = false;
        String updateVersion = data.getValue("version", name);
        DebugLog.getInstance().logVerbose("updateVersion=" + updateVersion + " curVersion=" + version
                + " fileId = " + name);
        // Example: offered 2.0.1 against current 2.0 matches on 2 and 0, then the length
        // difference 3 - 2 = 1 makes it newer. A missing offered version compares as -1, so there
        // is no update.
        if (VersionUtils.compareVersions(updateVersion, version) > 0) {
            ret = true;
        }
        return ret;
    }
}
