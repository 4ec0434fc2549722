/*
 * Holds the source and destination paths of one file, which replaceFiles swaps into place.
 */
package com.ixvatra.security.update;

public class FileReplacePair
{
  public String srcPath;
  public String desPath;
  final DataUpdater owner;

  public FileReplacePair(DataUpdater owner)
  {
    this.owner = owner;
  }
}
