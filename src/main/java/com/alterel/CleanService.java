/*
 * onCreate builds one KSCleanerImp per service instance, onBind gives that same binder to every
 * client, and onDestroy cancels the scans it tracks. Each scan goes through run(), which gives the
 * task its listener, puts it in a new ScanHolder, records the holder and starts it, so cancel()
 * and isRunning() can reach it. Privacy cleaners and queryInfo instead start a named thread each,
 * and holders does not track them, so cancel() and isRunning() never see them. All update requests
 * share one static UpdateController.
 */
package com.alterel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.cleancloud.CleanCloud;
import com.alterel.filter.FilterManager;
import com.alterel.privacy.cleaner.mode.CleanerManager;
import com.alterel.rubbish.CacheScanTask;
import com.alterel.rubbish.LocaleHelper;
import com.alterel.rubbish.ProgressListener;
import com.alterel.rubbish.RubbishFileScanTask;
import com.alterel.rubbish.ScanControl;
import com.alterel.rubbish.ScanHolder;
import com.alterel.rubbish.ScanTask;
import com.alterel.rubbish.SupportChecker;
import com.alterel.rubbish.SysCacheScanTask;
import com.alterel.scan.ResidualScanner;
import com.alterel.sdk.IAdDirCallback;
import com.alterel.sdk.IAppPrivacyCallback;
import com.alterel.sdk.IBrowserPrivacyCallback;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.ICallPrivacyCallback;
import com.alterel.sdk.ICmSdkUpdateCallback;
import com.alterel.sdk.IHistoryPrivacyCallback;
import com.alterel.sdk.IKSCleaner;
import com.alterel.sdk.IPrivacyDataCallback;
import com.alterel.sdk.IQueryInfoCallback;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISMSPrivacyCallback;
import com.alterel.sdk.ISysFixedFileCallback;
import com.alterel.sdk.ISystemCacheCallback;
import com.alterel.util.FileSizeCalculator;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.controller.UpdateController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The service that client apps bind. Its binder, KSCleanerImp, starts the scans, the privacy
 * cleaners, the path queries and the data update that each IKSCleaner method names.
 */
public class CleanService extends Service {
    private KSCleanerImp binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new KSCleanerImp(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.cancel();
        super.onDestroy();
    }

    /**
     * Every scan runs under a ScanHolder of its own, kept until cancel() or reset(); every privacy
     * request gets a CleanerManager of its own.
     */
    public static class KSCleanerImp extends IKSCleaner.Stub {
        /**
         * The application context that onCreate passes in, used by every task and cleaner this
         * binder starts.
         */
        private final Context context;
        /**
         * Guarded by locking on the list itself. It grows by one holder per scan and shrinks only
         * when cancel() or reset() clears it.
         */
        private final List<ScanHolder> holders = new ArrayList<ScanHolder>();
        /**
         * Static, so every service instance in the process shares the same controller.
         */
        private static UpdateController updateController;
        private boolean backgroundEnabled = true;

        KSCleanerImp(Context context) {
            this.context = context;
        }

        /**
         * The listener is set before the task joins its holder. The holder is recorded before
         * start(), so a cancel() arriving as soon as the scan begins can still reach it.
         */
        private void run(ScanTask task, ProgressListener listener, ScanHolder holder) {
            task.setListener(listener);
            holder.addTask(task);
            synchronized (holders) {
                holders.add(holder);
            }
            holder.start();
        }

        @Override
        public int getVersion() {
            return CleanerConfig.versionCode;
        }

        @Override
        public void addEntry(String name, String value) {
            FilterManager.getInstance().add(name, value);
        }

        @Override
        public void startCacheScan(int mode, ICacheCallback callback) {
            ScanHolder holder = new ScanHolder();
            CacheScanTask task = new CacheScanTask();
            // The client's mode becomes the task's flags. The adapter shares the holder, so a true
            // hasEntry answer cancels this scan only.
            task.setFlags(mode);
            run(task, new CacheCallbackAdapter(callback, holder), holder);
        }

        @Override
        public void registerCacheCallback(ICacheCallback callback) {
            // Same as startCacheScan with mode 0.
            startCacheScan(0, callback);
        }

        @Override
        public void registerSystemCacheCallback(ISystemCacheCallback callback) {
            ScanHolder holder = new ScanHolder();
            SysCacheScanTask task = new SysCacheScanTask();
            PackageManager pm = context.getPackageManager();
            task.setPackageManager(pm);
            // The installed package list is taken once, when the call is made.
            task.setPackages(pm.getInstalledPackages(0));
            run(task, new SystemCacheCallbackAdapter(callback, holder), holder);
        }

        @Override
        public void startResidualScan(int mode, IResidualCallback callback) {
            ScanHolder holder = new ScanHolder();
            RubbishFileScanTask task = new RubbishFileScanTask();
            task.setScanMask(mode);
            run(task, new ResidualCallbackAdapter(callback, holder), holder);
        }

        @Override
        public void registerAdDirCallback(final IAdDirCallback callback) {
            final ScanHolder holder = new ScanHolder();
            // This task ignores any listener, so run() is given null. Progress goes through
            // AdDirCallbackAdapter instead.
            ScanTask task = new ScanTask() {
                @Override
                public void setListener(ProgressListener listener) {
                }

                @Override
                public boolean runWith(final ScanControl control) {
                    // control::isStopped lets a cancel() through the holder stop the folder
                    // search. onFinished is sent after the search returns, stopped or not, and
                    // runWith always reports true.
                    new RubbishFileScanTask().collectEmptyFolders(context, control::isStopped,
                            new AdDirCallbackAdapter(callback));
                    try {
                        callback.onFinished();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public String getName() {
                    return "AdDirScan";
                }
            };
            run(task, null, holder);
        }

        @Override
        public void registerPrivacyDataCallback(IPrivacyDataCallback callback) {
            // Each privacy request gets its own manager and thread. The thread is handed this
            // binder along with the manager.
            CleanerManager manager = new CleanerManager(context);
            manager.setDataCallback(callback);
            new CleanAllThread(this, "CleanAllThread", manager).start();
        }

        @Override
        public void registerBrowserPrivacyCallback(IBrowserPrivacyCallback callback) {
            CleanerManager manager = new CleanerManager(context);
            manager.setBrowserCallback(callback);
            new CleanBrowserThread(this, "CleanBrowserThread", manager).start();
        }

        @Override
        public void registerHistoryPrivacyCallback(IHistoryPrivacyCallback callback) {
            CleanerManager manager = new CleanerManager(context);
            manager.setHistoryCallback(callback);
            new CleanHistoryThread(this, "CleanHistoryThread", manager).start();
        }

        @Override
        public void registerAppPrivacyCallback(IAppPrivacyCallback callback) {
            CleanerManager manager = new CleanerManager(context);
            manager.setAppCallback(callback);
            new CleanAppDataThread(this, "CleanAppDataThread", manager).start();
        }

        @Override
        public void registerSmsPrivacyCallback(ISMSPrivacyCallback callback) {
            CleanerManager manager = new CleanerManager(context);
            manager.setSmsCallback(callback);
            new CleanSmsThread(this, "CleanSmsThread", manager).start();
        }

        @Override
        public void registerCallPrivacyCallback(ICallPrivacyCallback callback) {
            CleanerManager manager = new CleanerManager(context);
            manager.setCallLogCallback(callback);
            new CleanCallLogThread(this, "CleanCallLogThread", manager).start();
        }

        /**
         * Bytes under path; sizes[1] and sizes[2] of the walk count folders and files.
         */
        @Override
        public long getSize(String path) {
            long[] sizes = new long[3];
            // The null third argument is passed unchanged. Only the byte total in sizes[0] is
            // returned.
            FileSizeCalculator.calculate(new File(path), sizes, null);
            return sizes[0];
        }

        /**
         * Names in the folder, or null when path is not a readable folder.
         */
        @Override
        public String[] listFilesIn(String path) {
            return new File(path).list();
        }

        @Override
        public String[] listPackageDirs(String packageName) {
            // The residual scan runs on the calling binder thread, so this call returns only when
            // the scan has ended.
            ResidualScanner scanner = new ResidualScanner(packageName, context);
            scanner.scan();
            // scanner.paths is copied into a new String array, which assumes every element is a
            // String.
            return (String[]) scanner.paths.toArray(new String[0]);
        }

        @Override
        public boolean isReady() {
            return UpdateManager.getInstance().isReady();
        }

        /**
         * The consent flag: cloud queries go out on the network only while it is on.
         */
        @Override
        public void setEnabled(boolean enabled) {
            LocaleHelper.setFlag(context, enabled);
        }

        @Override
        public String getVersionName() {
            return CleanerConfig.buildDate;
        }

        @Override
        public void registerCmSdkUpdateCallback(ICmSdkUpdateCallback callback) {
            // One controller for the process: every controller stays registered on the event bus.
            synchronized (KSCleanerImp.class) {
                if (updateController == null) {
                    updateController = new UpdateController();
                }
            }
            // A found update (code 0) is downloaded and applied at once.
            updateController.setListener(new UpdateCallbackAdapter(callback) {
                @Override
                public void onError(int errorCode, long totalSize, String version) {
                    super.onError(errorCode, totalSize, version);
                    if (errorCode == 0) {
                        updateController.startDownload();
                    }
                }
            });
            // A RuntimeException from startUpdate is swallowed, so the binder call returns
            // normally and the newly set listener stays in place.
            try {
                updateController.startUpdate();
            } catch (RuntimeException alreadyRunning) {
            }
        }

        @Override
        public void cancel() {
            // Cancels every recorded holder, whether running or finished, then forgets them all.
            synchronized (holders) {
                for (ScanHolder holder : holders) {
                    holder.cancel();
                }
                holders.clear();
            }
        }

        @Override
        public void setBackgroundEnabled(boolean enabled) {
            backgroundEnabled = enabled;
        }

        @Override
        public boolean isRunning() {
            synchronized (holders) {
                // True as soon as any recorded holder reports running. Finished holders remain in
                // the list until cancel() or reset().
                for (ScanHolder holder : holders) {
                    if (holder.isRunning()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void queryInfo(List items, IQueryInfoCallback callback) {
            // items is a raw list of path strings, handed unchanged to a new thread.
            new QueryInfoThread(this, "QueryInfoThread", callback, items).start();
        }

        @Override
        public void registerSysFixedFileCallback(ISysFixedFileCallback callback) {
            ScanHolder holder = new ScanHolder();
            // A CacheScanTask with no flags set, whose events go to SysFixedFileCallbackAdapter
            // instead of CacheCallbackAdapter.
            run(new CacheScanTask(), new SysFixedFileCallbackAdapter(callback, holder), holder);
        }

        @Override
        public void reset() {
            // Running scans are cancelled before CleanCloud is reset.
            cancel();
            CleanCloud.reset();
        }

        @Override
        public boolean isSupported() {
            return SupportChecker.isSupported();
        }
    }
}
