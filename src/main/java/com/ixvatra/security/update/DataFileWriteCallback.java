/*
 * Forwards downloaded data-file chunks into an open file and adds each chunk's length to the
 * owning DataUpdater's progress counters before reporting. Returns 6 when the write fails, 2 once
 * the owner is cancelled, otherwise 0.
 */
package com.ixvatra.security.update;

import java.io.FileOutputStream;
import java.io.IOException;

class DataFileWriteCallback
  implements DataWriter
{
  final FileOutputStream output;
  final DataUpdater owner;

  DataFileWriteCallback(DataUpdater owner, FileOutputStream output)
  {
    this.owner = owner;
    this.output = output;
  }

  @Override
  public int write(byte[] data, int len)
  {
    try {
      this.output.write(data, 0, len);
      this.owner.progress.downloaded += len;
      this.owner.progress.totalDownloaded += len;
      // The counters are raised only after the write succeeds, so a failed chunk is never counted
      // as downloaded.
      this.owner.reportToMonitor(); } catch (IOException e) {
      return 6;
    }
    // Cancellation is checked after the chunk has been written and counted, so the last chunk
    // before a cancel still lands in the file.
    if (this.owner.isCancelled()) {
      return 2;
    }
    return 0;
  }
}
