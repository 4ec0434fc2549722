/*
 * Runs every scan job of the service the way a client would, against a small device laid out in a
 * temporary folder. setUp builds a ScanDevice on the folder root and takes its IKSCleaner service.
 * Each test then starts or registers a scan with an anonymous callback Stub. The callback adds
 * each reported item to a ScanDevice.Calls collector and calls finish from its completion method.
 * The test reads the lines back with await, and the expected strings show that each add becomes
 * its arguments joined by '|'.
 */
package com.alterel.rubbish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.alterel.sdk.IAdDirCallback;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.IKSCleaner;
import com.alterel.sdk.IQueryInfoCallback;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISysFixedFileCallback;
import com.alterel.sdk.ISystemCacheCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each scan job as a client runs it: bind the service, call, read the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    /**
     * The rule gives each test an empty root of its own, so files written by one test never reach
     * the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScanDevice device;
    private IKSCleaner service;

    @Before
    public void setUp() throws Exception {
        // The device is laid out before the service is fetched, so the first scan already sees its
        // files.
        device = new ScanDevice(tmp.getRoot());
        service = ScanDevice.service();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failing one, so the device is always
        // closed.
        device.close();
    }

    @Test
    public void junkScanReportsLeftoversOfUninstalledAppsByNameAndEmptyFolders() throws Exception {
        // Items are added from the scan's callbacks and read back with await only after onComplete
        // has called finish.
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        // Three mask bits are OR-ed together, so one call reports app leftovers, temp files and
        // empty folders in a single scan.
        service.startResidualScan(RubbishFileScanTask.SCAN_APP_LEFTOVERS | RubbishFileScanTask.SCAN_TEMP_FILES | RubbishFileScanTask.SCAN_EMPTY_FOLDERS,
                new IResidualCallback.Stub() {
                    public void onProgress(int progress) {
                    }

                    public boolean shouldSkip(String name, int type) {
                        // Returning false lets every item through; ScanRulesTest shows that a true
                        // return ends the whole scan.
                        return false;
                    }

                    public void onResidualFound(String path, String title, boolean visible, String size) {
                        // Any path under the Gone folder is collapsed to "Gone*", so the expected
                        // line holds whichever of that app's folders is given as the path.
                        calls.add(title, path.startsWith(device.path("Gone")) ? "Gone*" : path, size);
                    }

                    public void onComplete() {
                        calls.finish();
                    }
                });
        // The empty folder "Old" comes with a trailing slash and size "0", and it is listed before
        // the Gone leftover.
        assertEquals(Arrays.asList("Empty folders|" + device.path("Old") + "/|0", "Gone|Gone*|0"), calls.await());
    }

    @Test
    public void systemCacheScanReportsEachAppsCacheFromTheHostsSizes() throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        // Registering the callback is all it takes to get results here; no separate start call is
        // made.
        service.registerSystemCacheCallback(new ISystemCacheCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean onCheck(String name, int type) {
                return false;
            }

            public void onFileFixed(String name, String label, long size) {
                // The size arrives as a long and is joined as a number, for example 40000 for
                // com.example.one.
                calls.add(name, label, size);
            }

            public void onFinished() {
                calls.finish();
            }
        });
        // Caches up to 24 KB count as none.
        assertEquals(Arrays.asList("com.example.one|one|40000", "com.example.two|two|50000"), calls.await());
    }

    @Test
    public void fixedCacheFilesOfTheRuleTablesAreReportedWithTheirSize() throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        service.registerSysFixedFileCallback(new ISysFixedFileCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean onCheck(String name, int type) {
                return false;
            }

            public void onFileFixed(String path, String name, long size) {
                // A size up to 4096 is kept exactly, so a.tmp's 7 bytes give "7"; anything larger
                // is only compared as "big".
                calls.add(name, path, size > 4096 ? "big" : size);
            }

            public void onFinished() {
                calls.finish();
            }
        });
        // A folder's size counts the folder entry as the file walk does.
        assertEquals(Arrays.asList("Temporary files|" + device.path("Android/data/com.example.gallery/files/a.tmp") + "|7",
                "Thumbnail cache|" + device.path("Android/data/com.example.gallery/cache") + "|big"), calls.await());
    }

    @Test
    public void cloudCacheScanReportsAnAppsCacheFolder() throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        service.registerCacheCallback(new ICacheCallback.Stub() {
            public void onProgress(int percent) {
            }

            public boolean hasEntry(String name, int flag) {
                return false;
            }

            // Six values per item: name, path, package, system flag, description and APK path,
            // compared here in that order.
            public void onCacheItem(String name, String path, String pkg, boolean system, String desc, String apk) {
                calls.add(name, path, pkg, system, desc, apk);
            }

            public void onFinished() {
                calls.finish();
            }
        });
        // The system flag of the one item is false, and its APK path is a fixed string rather than
        // a path under the device root.
        assertEquals(Arrays.asList("Foo cache|" + device.path("Android/data/com.foo/cache")
                + "|com.foo|false|Cached files of Foo|/data/app/com.foo.apk"), calls.await());
    }

    @Test
    public void emptyFoldersAreListedForTheAdDirCallback() throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        service.registerAdDirCallback(new IAdDirCallback.Stub() {
            // The count is delivered as a String and joined unchanged.
            public void onDirectoryEntry(String path, String count) {
                calls.add(path, count);
            }

            public boolean hasEntry(String path, int flag) {
                return false;
            }

            public void onProgress(int percent) {
            }

            public void onFinished() {
                calls.finish();
            }
        });
        // The one entry is the empty folder "Old", with a trailing slash, and its count is "2".
        assertEquals(Arrays.asList(device.path("Old") + "/|2"), calls.await());
    }

    @Test
    public void listPackageDirsListsTheFoldersLeftByAPackage() throws Exception {
        // The result is an array, wrapped in a list so the order GoneLeft, GoneMedia can be
        // compared.
        List<String> dirs = Arrays.asList(service.listPackageDirs("com.gone"));
        assertEquals(Arrays.asList(device.path("GoneLeft"), device.path("GoneMedia")), dirs);
    }

    @Test
    public void queryInfoNamesTheAppOfAKnownPathAndNothingForAnUnknownOne() throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        // The paths given are relative to the device root, and an unknown one is still answered.
        service.queryInfo(Arrays.asList("GoneLeft/data", "Nowhere"), new IQueryInfoCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean shouldSkip(String path, int index) {
                return false;
            }

            public void onInfo(String path, String name) {
                calls.add(path, name);
            }

            public void onComplete() {
                calls.finish();
            }
        });
        // The unknown path is still reported, with nothing after the separator, and the known one
        // names its app "Gone".
        assertEquals(Arrays.asList("GoneLeft/data|Gone", "Nowhere|"), calls.await());
    }

    @Test
    public void cancelStopsARunningScanAndIsRunningTellsIt() throws Exception {
        // Two latches form a handshake: asked shows the scan thread is inside shouldSkip, and
        // cancelled holds it there until the test has called cancel.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        service.startResidualScan(RubbishFileScanTask.SCAN_APP_LEFTOVERS | RubbishFileScanTask.SCAN_EMPTY_FOLDERS, new IResidualCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean shouldSkip(String name, int type) throws RemoteException {
                asked.countDown();
                try {
                    // Blocking inside the callback keeps the scan running, so isRunning can be
                    // checked while it is still live.
                    cancelled.await();
                } catch (InterruptedException e) {
                    // An interrupt can't escape as InterruptedException from this method, so it is
                    // turned into the RemoteException the method declares.
                    throw new RemoteException();
                }
                return false;
            }

            public void onResidualFound(String path, String title, boolean visible, String size) {
                calls.add(title);
            }

            public void onComplete() {
                calls.finish();
            }
        });
        // The ten-second limit turns a scan that never asks into a failure instead of a hang.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        assertTrue(service.isRunning());
        service.cancel();
        // isRunning already reads false right after cancel returns, while the scan thread is still
        // held in shouldSkip.
        assertFalse(service.isRunning());
        // The scan is released only after cancelling, and the empty result shows that nothing was
        // reported after cancel.
        cancelled.countDown();
        assertEquals(Arrays.asList(), calls.await());
    }
}
