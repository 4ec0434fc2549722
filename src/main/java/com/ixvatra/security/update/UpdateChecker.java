/*
 * Checks whether new data files are available and builds an UpdateResult describing them.
 * checkUpdate downloads the data version INI and, when an update is needed, the data-info INI,
 * through downloadIni. downloadIni can reuse a cached copy, unzip the first entry and check its
 * MD5. The parsed INIs sit in static fields shared by every checker, so a later check can compare
 * against them, and buildResult turns them into lists of outdated file ids, URLs and sizes.
 */
package com.ixvatra.security.update;

import android.text.TextUtils;

import com.alterel.api.ApiParams;
import com.ixvatra.security.AppIdentity;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.controller.UpdateController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpdateChecker extends UpdateTask
{
  /**
   * These static parsers are shared across instances, so a parsed INI outlives the checker that
   * downloaded it.
   */
  private static DesFileParser baseIni = null;
  private static DesFileParser extraIni = null;

  private static DesFileParser dataInfoIni = null;

  private static DesFileParser dataIni   = null;
  private int checkType = 0;
  /**
   * Stays null when the check fails, because buildResult only runs, and only assigns this field,
   * when no error code was set.
   */
  private UpdateResult result;

  public UpdateChecker(int checkType)
  {
    super(checkType);
    this.checkType = checkType;
    result = null;
  }

  public UpdateResult getResult()
  {
    return result;
  }

  public DesFileParser getBaseIni()
  {
    return baseIni;
  }

  public DesFileParser getExtraIni() {
    return extraIni;
  }

  public DesFileParser getDataIni() {
    return dataIni;
  }

  public DesFileParser getDataInfoIni() {
    return dataInfoIni;
  }

  /**
   * States 1 and 2 surround the check, and the event is posted whether or not the check succeeded.
   */
  @Override
  public void run() {
    setErrorCode(0);
    setStateAndReport(1);
    checkUpdate();
    setStateAndReport(2);
    UpdateController.postEvent(UpdateController.EVENT_CHECK_NULL);
  }

  private void checkUpdate()
  {
    result = null;
    int resultCode = 0;
    int dataUpdateSwitch = 0;
    try {
      DataUpdateManager updateMgr = DataUpdateManager.getInstance();
      // When the switch is on, resultCode 5 is reported and no INI is downloaded.
      if (isSwitchOn(updateMgr.getSwitchKey()))
      {
        resultCode = 5;
      }
      else
      {
        String baseUrl = updateMgr.getIniBaseUrl();
        // The combined test passes only for check types 3 and 5; other types download nothing and
        // go straight to buildResult.
        if ((2 != this.checkType) && (1 != this.checkType) && (4 != this.checkType)
            && ((1 == this.checkType) || (3 == this.checkType) || (5 == this.checkType)))
        {
          DebugLog.getInstance().logDebug("--- auto check for db ----");
          PatchInfo patchInfo = new PatchInfo();
          patchInfo.reset();
          patchInfo.path = updateMgr.getServerPath();
          patchInfo.path += ApiParams.getSuffix();
          // The version INI is never served from the cache, so the current remote version is
          // always fetched.
          DesFileParser inidata = downloadIni(baseUrl, patchInfo, false);
          DebugLog.getInstance().logDebug("--- after version_data.ini download 111----");
          if (inidata == null) {
            DebugLog.getInstance().logDebug("dataVersionIni == null");
          } else {
            String dataVersion = updateMgr.getCurrentDataVersion();
            dataUpdateSwitch = IniUtils.parseSwitchValue(inidata.getValue("version", "data_switch"));

            DebugLog.getInstance().logDebug("update data module  the updateDataSwitch = " + dataUpdateSwitch);
            // When no update is needed, the new version INI is kept as the reference. When one is
            // needed, the info INI is downloaded only if the held INI is missing or differs from
            // the new one.
            if (!(needToUpdate(inidata, "data", dataVersion)))
            {
              this.dataIni = inidata;
            }
            else if ((this.dataIni == null) || !(this.dataIni.isSameAs(inidata)))
            {
              patchInfo.load(inidata, "info");
              // The info INI may come from the cache when a copy matches the size and MD5 given in
              // the version INI's info section.
              DesFileParser dataInfo = downloadIni(baseUrl, patchInfo, true);
              DebugLog.getInstance().logDebug("--- after data_info.ini download 222----");
              if (dataInfo == null) {
                DebugLog.getInstance().logDebug(" UpdateCheck dataInfoIni == null");
              } else {
                // Both INIs are replaced together and only when the info download succeeded, so
                // the two static fields stay consistent with each other.
                this.dataIni = inidata;
                dataInfoIni = dataInfo;
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      setErrorCode(1);
    }
    finally {
      // the result is built only when no error was recorded
      if (getErrorCode() == 0)
      {
        buildResult(resultCode, dataUpdateSwitch);
      }
      else {
        DebugLog.getInstance().logDebug(" updatecheck error = " + getErrorCode());
      }
    }
  }

  /**
   * Returns the parsed INI or null with an error code set: the fetch result on download failure, 3
   * when parsing fails, 4 for an empty zip, 9 on an MD5 mismatch and 1 on any exception.
   */
  private DesFileParser downloadIni(String urlBase, PatchInfo patchInfo, boolean cacheable)
  {
    DesFileParser iniFile;
    try
    {
      UpdateCache cache = UpdateCache.getInstance();
      // The cache key comes from the full URL, base plus path, so the same file name under
      // different bases is cached separately.
      String cacheKey = cache.getCacheKey(urlBase + patchInfo.path);
      String path = cache.getCachePath(cacheKey);
      // a valid cached copy is used without downloading it again
      if (!((cacheable) && (cache.isValid(cacheKey, patchInfo.size, patchInfo.md5)))) {
        FileOutputStream output = null;
        try
        {
          output = new FileOutputStream(path);
          FileWriteCallback writeCallback = new FileWriteCallback(this, output);
          int result = fetchFromUrlBase(urlBase, patchInfo, writeCallback);
          if (result != 0) {
            setErrorCode(result);
            return null;
          }
        } finally {
          if (output != null) {
            output.close();
          }
        }
      }

      // An uncompressed INI is parsed straight from the cache file.
      if (!(patchInfo.compressed)) {
        iniFile = new DesFileParser();
        if (!(iniFile.loadFromFile(new File(path)))) {
          setErrorCode(3);
          iniFile = null;
        }

        return iniFile;
      }

      InputStream iis = null;
      ZipFile zipFile = null;
      try {
        zipFile = new ZipFile(path);
        Enumeration entries = zipFile.entries();
        if (!(entries.hasMoreElements())) {
          setErrorCode(4);
          return null;
        }

        // Only the first zip entry is read; any other entries are ignored.
        ZipEntry zipEntry = (ZipEntry)entries.nextElement();
        iis = zipFile.getInputStream(zipEntry);
        MessageDigest digester = null;
        // The MD5 check is optional. It runs only when md5Target is set, and it covers the
        // unzipped bytes, not the zip file itself.
        if (!(CodecUtils.isBlank(patchInfo.md5Target))) {
          digester = MessageDigest.getInstance("MD5");
        }
        byte[] buf = new byte[4096];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int n;
        while ((n = iis.read(buf, 0, buf.length)) > 0) {
          bos.write(buf, 0, n);
          if (digester != null) {
            digester.update(buf, 0, n);
          }
        }

        // The hex comparison ignores case, so an upper-case md5Target still matches.
        if ((digester != null) && 
          (CodecUtils.toHex(digester.digest()).compareToIgnoreCase(patchInfo.md5Target) != 0))
        {
          setErrorCode(9);
          return null;
        }
        iniFile = new DesFileParser();
        if (iniFile.loadFromBytes(bos.toByteArray())) return iniFile;
        setErrorCode(3);
        return null;
      } finally {
        if (iis != null) {
          iis.close();
        }
        if (zipFile != null)
          zipFile.close();
      }
    }
    catch (Exception e) {
      setErrorCode(1);
    }
    return null;
  }

  /**
   * Always stores a result carrying resultCode when it finishes. The file lists stay null when
   * updating data is not allowed or not needed. A parse error, for example a size value that is
   * not a number, sets error 3 and leaves the result unset.
   */
  private void buildResult(int updateSwitchResult, int iniSwitchResult)
  {
    try
    {
      UpdateResult pResult = new UpdateResult();
      DataUpdateManager updateMgr = DataUpdateManager.getInstance();

      do {
        if (!(canUpdateData(iniSwitchResult)))
        {
          DebugLog.getInstance().logDebug(" canUpdateData return false");

          break;
        }
        String dataVersion = updateMgr.getCurrentDataVersion();
        if (!(needToUpdate(this.dataIni, "data", dataVersion))) {
          DebugLog.getInstance().logDebug(" needToUpdate return false");

          break;
        }
        DebugLog.getInstance().logDebug(" needToUpdate return true");
        pResult.fileUrls = new ArrayList();
        pResult.fileIds = new ArrayList();
        pResult.fileSizes = new ArrayList();
        int appVersionCode = AppIdentity.getVersionCode(MoSecurityApplication.getInstance());
        Iterator names = this.dataIni.getSectionKeys("version").iterator();

        while (names.hasNext()) {
          String name = (String)names.next();
          if (!(updateMgr.hasFile(name))) {
            DebugLog.getInstance().logDebug(" updateMgr did not have the  " + name);
          }
          else
          {
            String strMinVerCode = this.dataIni.getValue("version", name + "_minvercode");

            // A missing or unparsable minimum version code leaves -1, which every app version
            // passes; with app version code 120 and a value of "150", the file is skipped.
            int minVerCode = -1;
            if (strMinVerCode != null)
              try { minVerCode = Integer.parseInt(strMinVerCode); }
              catch (NumberFormatException ignored)
              {
              }
            if (appVersionCode >= minVerCode) {
              String localVersion = updateMgr.getLocalVersion(name);
              String remoteVersion = this.dataIni.getValue("version", name);
              // A file is listed only when the remote version is newer than the local one and its
              // patch section gives a size that is not empty.
              if (VersionUtils.compareVersions(remoteVersion, localVersion) > 0) {
                String section = IniUtils.getPatchSection(dataInfoIni, name, updateMgr.getLocalVersion(name));

                String fileSize = dataInfoIni.getValue(section, "size");
                if (!(TextUtils.isEmpty(fileSize)))
                {
                  int size = Integer.parseInt(fileSize);
                  // Example: sizes 300 and 700 give a totalSize of 1000, and the three lists stay
                  // parallel, index by index.
                  pResult.totalSize += size;
                  pResult.fileUrls.add(updateMgr.getFileUrl(name));
                  pResult.fileIds.add(name);
                  pResult.fileSizes.add(Integer.valueOf(size));
                }
              }
            }
          }
        }
        pResult.dataVersion = this.dataIni.getValue("version", "data");
        pResult.description = dataInfoIni.getValue("global", "description");
      }
      while (false);

      pResult.resultCode = updateSwitchResult;
      this.result = pResult;
    }
    catch (Exception e)
    {
      setErrorCode(3);
    }
  }

  /**
   * Always false while baseIni is null; otherwise true only when the switch value for the key
   * equals 5.
   */
  private static boolean isSwitchOn(String key)
  {
    return ((baseIni != null) && 
      (IniUtils.getSwitch(baseIni, key) == 5));
  }
}
