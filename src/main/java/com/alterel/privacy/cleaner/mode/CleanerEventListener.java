/*
 * Declares the events a cleaner reports about its scan and clean passes, each tagged with the
 * cleaner's type, plus addObserver. AbstractCleaner.setListener registers the cleaner through
 * addObserver, and CleanerManager implements this interface and fans the events out to its
 * callbacks.
 */
package com.alterel.privacy.cleaner.mode;

import com.alterel.privacy.cleaner.mode.AbstractCleaner.CLEANER_TYPE;
import com.alterel.privacy.scanitem.BasePrivacyInfo;

public abstract interface CleanerEventListener 
{
  public abstract void onCleanStart(CLEANER_TYPE cleanerType);

  public abstract void onScanStart(CLEANER_TYPE cleanerType);

  public abstract void onScanFinish(CLEANER_TYPE cleanerType);

  public abstract void onItemFound(CLEANER_TYPE cleanerType, BasePrivacyInfo item);

  public abstract void onCleanPause(CLEANER_TYPE cleanerType);

  public abstract void onCleanProgress(CLEANER_TYPE cleanerType);

  public abstract void onCleanFinish(CLEANER_TYPE cleanerType);

  public abstract void onItemRemoved(CLEANER_TYPE cleanerType, BasePrivacyInfo item);

  public abstract void addObserver(ScanObserver observer);
}
