/*
 * Holds a check's outcome: a result code, the new data version and description, a total size, and
 * parallel lists of file URLs, ids and sizes.
 */
package com.ixvatra.security.update;

import java.util.ArrayList;

public class UpdateResult
{
  public int resultCode = 0;
  public int updateType;
  public String description;
  public String savePath;
  public String md5;
  public int totalSize;
  public ArrayList fileUrls;
  public ArrayList fileIds;
  public ArrayList fileSizes;
  public String dataVersion;
}
