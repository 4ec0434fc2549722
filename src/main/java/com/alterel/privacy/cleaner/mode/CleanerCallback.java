/*
 * Declares completion, cancellation and data-ready notifications; the data-ready one carries an
 * untyped item list and a count.
 */
package com.alterel.privacy.cleaner.mode;

import java.util.ArrayList;

public abstract interface CleanerCallback
{
  public abstract void onCompleted();

  public abstract void onDataReady(ArrayList items, int count);

  public abstract void onCancelled();
}
