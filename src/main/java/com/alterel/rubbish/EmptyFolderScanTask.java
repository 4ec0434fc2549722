/*
 * Gathers the folders a directory walk reports into a single empty-folders junk item and forwards
 * walk progress to the listener of the owning RubbishFileScanTask. The walk asks isSkipped, which
 * defers to the owner's filter, calls onFolderFound for each hit and calls the progress hooks as
 * it goes. reportResult finally sends an event pairing a snapshot built at construction with the
 * current item. Each folder's size is estimated from one measured sample per storage, one for
 * paths under the owner's external path and one for all other paths, and that estimate is reused
 * for every later folder.
 */
package com.alterel.rubbish;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.sdk.R;
import com.alterel.util.FileSizeCalculator;
import com.alterel.util.ScanTimeoutControl;
import com.drarivik.cleaner.bean.MediaJunkInfo;

class EmptyFolderScanTask implements ScanTaskListener {
    final RubbishFileScanTask owner;
    final Context context;
    final ScanControl stopChecker;
    /**
     * Measurement flags and cached per-folder sizes; the plain pair covers paths under
     * owner.mExternalPath and the Sub pair covers all other paths. A flag is cleared only after a
     * real measurement.
     */
    boolean sizeNotMeasured;
    boolean sizeNotMeasuredSub;
    long cachedSize;
    long cachedSubSize;
    private MediaJunkInfo emptyItem;
    private MediaJunkInfo emptyItemSnapshot;
    /**
     * Three-slot buffer handed to FileSizeCalculator.computeSize; only slot 0 is read, as the
     * total size of the measured folder.
     */
    private long[] sizeBuffer;

    public EmptyFolderScanTask(RubbishFileScanTask task, Context ctx, ScanControl ctrl) {
        owner = task;
        enabled = false;
        sizeNotMeasured = true;
        sizeNotMeasuredSub = true;
        cachedSize = 0L;
        cachedSubSize = 0L;
        emptyItem = new MediaJunkInfo();
        emptyItemSnapshot = null;
        sizeBuffer = new long[3];
        context = ctx;
        stopChecker = ctrl;
        emptyItem.setFilePath(null);
        emptyItem.setDisplayName(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        emptyItem.setDateAdded(0L);
        emptyItem.setIdentity(context.getResources().getString(R.string.junk_tag_RF_EmptyFolders));
        emptyItem.setVisible(true);
        if (enabled) {
            emptyItem.setChecked(true);
        }
        emptyItem.setMediaKind(1);
        // Built from emptyItem before any folder is added, so reportResult can send the starting
        // state alongside the final one.
        emptyItemSnapshot = new MediaJunkInfo(emptyItem);
    }

    boolean enabled;

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public MediaJunkInfo getItem() {
        return emptyItem;
    }

    @Override
    public boolean isSkipped(String dirPath) {
        return owner.filterEmptyFolder(dirPath);
    }

    @Override
    public void onFolderFound(String dirPath, int count) {
        boolean external;
        long size;

        sizeBuffer[0] = 0L;
        sizeBuffer[1] = 0L;
        sizeBuffer[2] = 0L;

        // A zero count returns before the item changes or any event is sent; only the buffer has
        // been cleared.
        if (count == 0) return;

        // The average size per folder is measured once per storage and capped at 4096 bytes
        external = (!TextUtils.isEmpty(owner.mExternalPath) && dirPath.startsWith(owner.mExternalPath));
        if ((external & sizeNotMeasured) || (!external & sizeNotMeasuredSub)) {
            // Measurement needs both the MEASURE_SIZES and MEASURE_CHECKED bits. Without them the
            // cached size stays 0 and the flag stays set, so the next folder on that storage tries
            // again.
            if ((owner.mScanMask & RubbishFileScanTask.MEASURE_SIZES) != 0 &&
                    (owner.mScanMask & RubbishFileScanTask.MEASURE_CHECKED) != 0) {
                ScanTimeoutControl progHelper = new ScanTimeoutControl(stopChecker, 60000L, 32);
                FileSizeCalculator.computeSize(dirPath, sizeBuffer, progHelper);
                if (count != 0) {
                    if (external) {
                        sizeNotMeasured = false;
                        // Averages the measured total over count and caps it, e.g. 10000 bytes
                        // over 4 folders gives 2500, while 40000 over 4 gives 10000, which is cut
                        // to 4096.
                        cachedSize = sizeBuffer[0] / count;
                        if (cachedSize > 4096L) {
                            cachedSize = 4096L;
                        }
                    } else {
                        sizeNotMeasuredSub = false;
                        cachedSubSize = sizeBuffer[0] / count;
                        if (cachedSubSize > 4096L) {
                            cachedSubSize = 4096L;
                        }
                    }
                }
            }
        }

        size = (external ? cachedSize : cachedSubSize);
        emptyItem.setFilePath(dirPath);
        emptyItem.addItem(dirPath);
        // The date-modified field is set to the number of collected paths so far.
        emptyItem.setDateModified(emptyItem.getItems().size());
        // Size accumulates count times the per-folder estimate; for example 3 folders at 4096 add
        // 12288 to the running total.
        emptyItem.setSize((long) count * size + emptyItem.getSize());
        Log.d("RubbishFileScanTask", "mEmptyFolderTarget: " + dirPath);
        if (owner.listener != null) {
            // Event code 6 sends the whole updated item after every accepted folder.
            owner.listener.onProgress(6, 1, 0, emptyItem);
        }
    }

    @Override
    public void onProgressPath(String dirPath) {
        if (owner.listener != null) {
            // Event code 1 reports the folder currently being walked; setProgressTotal and
            // onProgressStep use codes 4 and 5.
            owner.listener.onProgress(1, 0, 0, owner.toFolderInfo(dirPath));
            Log.d("RubbishFileScanTask", "EmptyFolder: " + owner.toFolderInfo(dirPath));
        }
    }

    @Override
    public void setProgressTotal(int progress) {
        if (owner.listener != null) {
            owner.listener.onProgress(4, 1, progress, null);
        }
    }

    @Override
    public void onProgressStep() {
        if (owner.listener != null) {
            owner.listener.onProgress(5, 1, 0, null);
        }
    }

    /**
     * Event code 7 sends the construction-time snapshot together with the current item.
     */
    public void reportResult() {
        if (owner.listener != null) {
            owner.listener.onProgress(
                    7, 1, 0,
                    new ResultChangeEvent(emptyItemSnapshot, emptyItem));
        }
    }
}
