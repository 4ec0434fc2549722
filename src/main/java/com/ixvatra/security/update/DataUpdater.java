/*
 * Downloads and installs the data files listed in a version INI, using a second INI that describes
 * each file's patch. run resets its state and calls updateFiles, which first totals the download
 * size of every file that needs updating, checks that total with DataUpdateManager, then downloads
 * each file through DataFileWriteCallback unless an earlier download already matches its MD5.
 * replaceFiles then prepares every update before swapping any file into place, and the new data
 * version is stored only if every step succeeded. Failures end up as an error code on the task,
 * and logResult reports the outcome.
 */
package com.ixvatra.security.update;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.controller.UpdateController;
import com.ixvatra.security.update.bootstrap.UpdateLog;
import com.ixvatra.security.update.request.zip.AutoUpLogger;
import com.alterel.config.CleanConfigPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataUpdater extends UpdateTask
{
  /**
   * Package-private so that DataFileWriteCallback can add to the downloaded and totalDownloaded
   * counts while a file is being fetched.
   */
  UpdateFile progress = new UpdateFile();

  private final boolean enabled = true;
  /**
   * Both INI parsers must be supplied through setIniFiles before run; with no version INI,
   * checkDataVersion returns false and nothing is downloaded.
   */
  private DesFileParser versionIni;
  private DesFileParser dataInfoIni;
  private boolean deltaUpdated = false;
  private String oldVersion = "";
  private String newVersion = "";

  public DataUpdater()
  {
    super(3);
  }

  public UpdateFile getProgress() {
    return this.progress;
  }

  public void setIniFiles(DesFileParser version, DesFileParser dataInfo) {
    this.versionIni = version;
    this.dataInfoIni = dataInfo;
  }

  /**
   * Always ends in state 8 and posts the finish event, even when the task was cancelled before any
   * file was handled; the delta flag and both version strings are reset before each new pass.
   */
  @Override
  public void run() {
    setErrorCode(0);
    UpdateController.postDownloadDone(this);
    setStateAndReport(3);
    if (!(checkCancelled())) {
      this.deltaUpdated = false;
      setNewVersion("");
      setOldVersion("");
      updateFiles();
    }
    setStateAndReport(8);
    UpdateController.postFinish(this);
  }

  /**
   * Returns true only when the file already at the download path hashes to the expected MD5 hex
   * string exactly. An empty or null expected MD5, a missing file or any exception gives false,
   * and a file whose hash differs is deleted so that it gets downloaded again.
   */
  public boolean verifyFile(String fileId, PatchInfo info)
  {
    boolean valid = false;
    String expectedMd5 = info.md5;
    DataUpdateManager updateMgr = DataUpdateManager.getInstance();
    String path = updateMgr.getDownloadPath(fileId);
    try
    {
      do
      {
        if ((info.md5 == null) || 
          (info.md5.length() <= 0))
          break;
        File updateFile = new File(path);
        if (!(updateFile.exists())) {
          break;
        }
        MessageDigest digester = MessageDigest.getInstance("MD5");
        InputStream input = new DigestInputStream(new FileInputStream(updateFile), digester);
        byte[] buffer = new byte[1024];
        while (input.read(buffer) > 0);
        if (expectedMd5.equals(CodecUtils.toHex(digester.digest())))
          valid = true;
        else {
          updateFile.delete();
        }
        input.close();
      }
      while (false);
    } catch (Exception ignored) {
    }
    return valid;
  }

  /**
   * Runs in two passes over the keys of the version section, so the whole download size can be
   * checked before anything is fetched. Any exception, including one from closing the output
   * stream, becomes error code 3.
   */
  private void updateFiles()
  {
    try
    {
      if (checkDataVersion())
      {
        PatchInfo info = new PatchInfo();
        DataUpdateManager updateMgr = DataUpdateManager.getInstance();
        // Holds the local version of each file that needs updating; the later passes skip any id
        // not found here.
        Map localVersions = new HashMap();

        Collection fileIds = this.versionIni.getSectionKeys("version");
        Iterator names = fileIds.iterator();
        int downloadTotal = 0;
        String name;
        while (names.hasNext()) {
          name = (String)names.next();
          if (!(updateMgr.hasFile(name)))
            continue;
          String localVersion = updateMgr.getLocalVersion(name);
          if (!(needToUpdate(this.versionIni, name, localVersion))) {
            continue;
          }
          localVersions.put(name, localVersion);
          String param = getUpdateParam(name);
          info.load(this.dataInfoIni, param);
          // Example: two outdated files whose expected sizes are 100 and 250 give a downloadTotal
          // of 350, which is then passed to canUpdate.
          downloadTotal += info.getExpectedSize();
        }
        if (!(updateMgr.canUpdate(downloadTotal)))
        {
          setErrorCode(8); } 
        else {
          // The second pass checks the update rules again. One PatchInfo is reused and reloaded
          // for each file, so its fields always describe the file currently being handled.
          names = fileIds.iterator();
          String filesBaseUrl = updateMgr.getDataBaseUrl();
          while (names.hasNext()) {
            if (checkCancelled()) {
              break;
            }
            name = (String)names.next();
            if (!(updateMgr.hasFile(name)))
              continue;
            String localVersion = (String) localVersions.get(name);
            if (localVersion == null) {
              continue;
            }
            if (!(needToUpdate(this.versionIni, name, localVersion))) {
              continue;
            }

            String param = getUpdateParam(name);
            info.load(this.dataInfoIni, param);
            info.description = this.versionIni.getValue("version", name);

            // A download left from an earlier run that still matches the MD5 is kept and is not
            // fetched again.
            if ((verifyFile(name, info)))
            {
              DebugLog.getInstance().logDebug("fileid=" + name + "   is already exist!");
            } else {
              this.progress.path = name;
              this.progress.size = info.size;
              // The per-file counter starts again at zero for each file, while totalDownloaded
              // keeps adding across all files.
              this.progress.downloaded = 0;
              this.progress.url = updateMgr.getFileUrl(name);
              setStateAndReport(4);

              FileOutputStream output = null;
              try {
                String path = updateMgr.getDownloadPath(name);
                output = new FileOutputStream(path);
                DataFileWriteCallback writeCallback = new DataFileWriteCallback(this, output);
                setStateAndReport(5);

                // A nonzero result is stored as the error code and ends the whole update;
                // replaceFiles does not run and the data version is not changed.
                int result = fetchFromUrlBase(filesBaseUrl, info, writeCallback);
                if (result != 0) {
                  setErrorCode(result);
                  return;
                }
              }
              finally { if (output != null) {
                  output.close();
                }
                // a failed download leaves no partial file behind
                if (getErrorCode() != 0) {
                  File deleteFile = new File(updateMgr.getDownloadPath(name));
                  if (deleteFile.exists()) {
                    deleteFile.delete();
                  }
                }
              }
              // State 7 is reported only after a file has been downloaded successfully, not for
              // files skipped because they already existed.
              setStateAndReport(7);
            }
          }

          // The stored data version moves forward only when replaceFiles reports that every file
          // was replaced.
          if (replaceFiles(fileIds.iterator(), localVersions))
          {
            String version = this.versionIni.getValue("version", "data");
            DebugLog.getInstance().logDebug(" set dataversion = " + version);
            updateMgr.setDataVersion(version);
          }
        }
      }
    }
    catch (Exception e)
    {
      setErrorCode(3);
    }
  }

  /**
   * Picks the section of the data-info INI that describes a file's patch, based on the file id and
   * its current local version. Which helper is used depends on whether the manager uses the new
   * format.
   */
  private String getUpdateParam(String name)
  {
    String updateParam;
    DataUpdateManager updateMgr = DataUpdateManager.getInstance();
    if (updateMgr.usesNewFormat())
      updateParam = IniUtils.getFileSectionNew(dataInfoIni, name, updateMgr.getLocalVersion(name));
    else {
      updateParam = IniUtils.getFileSection(dataInfoIni, name, updateMgr.getLocalVersion(name));
    }

    return updateParam;
  }

  /**
   * Works in two phases. First, every outdated file is prepared through applyFileUpdate, and if
   * any one fails the manager is locked and false is returned before any file has been replaced.
   * Second, the files are swapped in order. A failed swap returns false at once and leaves the
   * manager locked state untouched, and the manager is unlocked only after all swaps succeed.
   */
  private boolean replaceFiles(Iterator names, Map localVersions) {
    PatchInfo info = new PatchInfo();
    DataUpdateManager updateMgr = DataUpdateManager.getInstance();
    ArrayList replacePairs = new ArrayList();
    Map newVersions = new HashMap();
    while (names.hasNext()) {
      String name = (String)names.next();
      if (!(updateMgr.hasFile(name)))
        continue;
      String localVersion = (String)localVersions.get(name);
      if (localVersion == null) {
        continue;
      }
      if (!(needToUpdate(this.versionIni, name, localVersion))) {
        continue;
      }
      String param = getUpdateParam(name);
      info.load(this.dataInfoIni, param);
      info.description = this.versionIni.getValue("version", name);
      FileReplacePair pair = new FileReplacePair(this);
      int result = updateMgr.applyFileUpdate(name, info, pair);
      if (result != 0) {
        setErrorCode(result);
        DebugLog.getInstance().logDebug(" 数据库更新失败 file id = " + name);
        DataUpdateManager.getInstance().setLocked(true);
        return false;
      }
      replacePairs.add(pair);

      int type = updateMgr.getFileType(name);
      // A single patch with delta equal to 1 is enough for logResult to report the run as a delta
      // update.
      if (1 == info.delta) {
        this.deltaUpdated = true;
      }
      StatReporter.getInstance().report("set the path=" + name);
      // Files of type 2 or 3 never get their own version recorded. The version of every other file
      // is keyed by its destination path and written only after that file has actually been
      // replaced.
      if (2 != type && 3 != type) {
        String fileVersion = this.versionIni.getValue("version", name);
        StatReporter.getInstance().report("setFileVersion path = " + name);
        // recorded once the file is in place, below
        newVersions.put(pair.desPath, fileVersion);
      }
    }

    Iterator iter = replacePairs.iterator();
    while (iter.hasNext()) {
      FileReplacePair fileReplacePair = (FileReplacePair)iter.next();
      DebugLog.getInstance().logDebug(" replace src= " + fileReplacePair.srcPath + "  des = " + fileReplacePair.desPath);

      if (!(FileReplacer.replace(fileReplacePair.srcPath, fileReplacePair.desPath))) {
        DebugLog.getInstance().logDebug(" file replace failure, ......");
        return false;
      }
      if (newVersions.containsKey(fileReplacePair.desPath)) {
        CleanConfigPrefs.getInstance(MoSecurityApplication.getInstance()).setDataVersion(fileReplacePair.desPath, (String)newVersions.get(fileReplacePair.desPath));
      }
    }
    DataUpdateManager.getInstance().setLocked(false);
    return true;
  }

  /**
   * Stores the current and offered data versions for logResult, then decides through needToUpdate
   * on the "data" key. A missing version INI is logged to all three logs and counts as having no
   * update.
   */
  private boolean checkDataVersion()
  {
    boolean newVersionIsAvailable;
    if (this.versionIni != null) {
      DataUpdateManager updateMgr = DataUpdateManager.getInstance();
      String currentDataVersion = updateMgr.getCurrentDataVersion();
      String newDataVersion = this.versionIni.getValue("version", "data");
      setOldVersion(currentDataVersion);
      setNewVersion(newDataVersion);
      newVersionIsAvailable = needToUpdate(this.versionIni, "data", currentDataVersion);
    } else {
      UpdateLog.getInstance().trace("error UpdateData versionIni == null");
      AutoUpLogger.getInstance().writeLog("error UpdateData versionIni == null");
      DebugLog.getInstance().logDebug("error UpdateData versionIni == null");
      newVersionIsAvailable = false;
    }

    return newVersionIsAvailable;
  }

  /**
   * For example, a delta run with no error from 1.0 to 1.1 gives
   * "isdelta=1&issuc=0&oldv=1.0&newv=1.1". The issuc value carries the error code, so 0 there
   * means no error was recorded.
   */
  public void logResult()
  {
    String str = "isdelta=" + ((this.deltaUpdated) ? 1 : 0) + "&issuc=" + getErrorCode() + "&oldv=" + this.oldVersion + "&newv=" + this.newVersion;

    DebugLog.getInstance().logDebug(str);
    StatReporter.getInstance().report(str);
  }

  /**
   * A null is ignored, so the field keeps its previous value, which run resets to the empty
   * string.
   */
  private void setOldVersion(String value) {
    if (value != null)
      this.oldVersion = value;
  }

  private void setNewVersion(String value)
  {
    if (value != null)
      this.newVersion = value;
  }
}
