/*
 * Writes downloaded INI bytes to an open file stream for UpdateChecker. Returns 6 when the write
 * fails, 2 once the owner is cancelled, otherwise 0, and keeps no progress counts.
 */
package com.ixvatra.security.update;

import java.io.FileOutputStream;
import java.io.IOException;

class FileWriteCallback
  implements DataWriter
{
  final FileOutputStream output;
  final UpdateChecker owner;

  FileWriteCallback(UpdateChecker owner, FileOutputStream output)
  {
    this.owner = owner;
    this.output = output;
  }

  @Override
  public int write(byte[] buf, int len)
  {
    try {
      this.output.write(buf, 0, len);
    } catch (IOException e) {
      return 6;
    }
    if (this.owner.isCancelled()) {
      return 2;
    }
    return 0;
  }
}
