/*
 * Checks the rules the scans depend on by running the tasks directly as well as through the
 * service. junkScan builds a RubbishFileScanTask with a mask and runs it on the calling thread,
 * with the residual callback wrapped in ResidualCallbackAdapter and a ScanHolder. Other tests
 * attach a ProgressListener and read raw progress codes: 6 for a found item, 7 for a merged item
 * and 1 for the end of a system cache scan. The ignore list written with addEntry is state held
 * behind the service, and it changes the tasks run afterwards. The SysCacheScanTask tests query
 * real package info, and one replaces the size query with a shadow that always throws.
 */
package com.alterel.rubbish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alterel.ResidualCallbackAdapter;
import com.alterel.SystemCacheCallbackAdapter;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISystemCacheCallback;
import com.drarivik.cleaner.bean.MediaJunkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the scans rest on: the junk scan's mask bits, the user's ignore list, the merge of an
 * app's leftover folders, an unsure owner asked again, the cloud cache scan seeing storage anew,
 * and a client's skip ending a scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {
    /**
     * Temp files and system thumbnails together with both measuring bits;
     * maskBitsChooseWhatTheJunkScanReports shows this yields just the thumbnail folder.
     */
    private static final int THUMBS = RubbishFileScanTask.SCAN_TEMP_FILES | RubbishFileScanTask.SCAN_SYSTEM_THUMBNAILS
            | RubbishFileScanTask.MEASURE_SIZES | RubbishFileScanTask.MEASURE_UNCHECKED;
    private static final int LEFTOVERS = RubbishFileScanTask.SCAN_APP_LEFTOVERS;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScanDevice device;

    @Before
    public void setUp() throws Exception {
        // No service is kept in a field; the tests that need it call ScanDevice.service() when
        // they use it.
        device = new ScanDevice(tmp.getRoot());
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** Runs the junk scan; "title|path" per item, or the skipped path's items are not reported. */
    private static List<String> junkScan(int mask, final String skip) {
        final List<String> found = new ArrayList<String>();
        // The same holder is handed to the adapter and to runWith, so the callback side and the
        // task work on one ScanHolder.
        ScanHolder holder = new ScanHolder();
        RubbishFileScanTask task = new RubbishFileScanTask();
        task.setScanMask(mask);
        task.setListener(new ResidualCallbackAdapter(new IResidualCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean shouldSkip(String name, int type) {
                // When skip is null, equals returns false, so nothing is skipped.
                return name.equals(skip);
            }

            public void onResidualFound(String path, String title, boolean visible, String size) {
                found.add(title + "|" + path);
            }

            public void onComplete() {
            }
        }, holder));
        task.runWith(holder);
        // Sorting makes the result independent of the order in which the scan walks storage.
        Collections.sort(found);
        return found;
    }

    @Test
    public void maskBitsChooseWhatTheJunkScanReports() {
        // Only the thumbnail folder is reported, with the title "Image thumbnails".
        assertEquals(Arrays.asList("Image thumbnails|" + device.path("DCIM/.thumbnails")), junkScan(THUMBS, null));
        // 0x20 only announces what it finds, and without 0x8 no temp files are looked at.
        assertEquals(0, junkScan(THUMBS | RubbishFileScanTask.ITEM_FOUND_ONLY, null).size());
        assertEquals(0, junkScan(THUMBS & ~RubbishFileScanTask.SCAN_TEMP_FILES, null).size());
        // 0x200 takes leftovers of the second storage only.
        assertEquals(1, junkScan(LEFTOVERS, null).size());
        assertEquals(0, junkScan(LEFTOVERS | RubbishFileScanTask.SECOND_STORAGE, null).size());
    }

    @Test
    public void theIgnoreListHidesALeftoverRuleAndAnAppsFoldersMergeIntoOneItem() throws Exception {
        device.write("BazLeft/f", 1);
        device.write("OtherGone/f", 1);
        // With the two extra folders, leftovers alone give three items, where
        // maskBitsChooseWhatTheJunkScanReports saw one.
        assertEquals(3, junkScan(LEFTOVERS, null).size());
        // The entry is added through the service, yet it changes the directly run task below, so
        // the ignore list is shared between them.
        ScanDevice.service().addEntry("cc_r", "9");
        // another owner's folder under the same title stays an item of its own
        List<String> items = junkScan(LEFTOVERS, null);
        // trimPaths cuts each item down to its title, so the two remaining items compare as two
        // "Gone|" entries whatever their paths are.
        assertEquals(Arrays.asList("Gone|", "Gone|"), trimPaths(items));
        assertTrue(items.contains("Gone|" + device.path("OtherGone")));

        // A one-element array gives the anonymous listener a slot it can write the merged item
        // into.
        final MediaJunkInfo[] merged = new MediaJunkInfo[1];
        RubbishFileScanTask task = new RubbishFileScanTask();
        task.setScanMask(LEFTOVERS);
        task.setListener(new ProgressListener() {
            public void onProgress(int code, int a, int b, Object obj) {
                // Code 7 carries a ResultChangeEvent, and its newItem is the item after the app's
                // folders are merged.
                if (code == 7) {
                    merged[0] = ((ResultChangeEvent) obj).newItem;
                }
            }
        });
        task.runWith(new ScanHolder());
        // The path list is copied before sorting, so the item's own list is left unchanged.
        List paths = new ArrayList(merged[0].getPathList());
        Collections.sort(paths);
        // The merged item holds all three folders of the app, GoneLeft, GoneMedia and GoneTemp,
        // which listPackageDirs in ScanJobsTest does not list in full.
        assertEquals(Arrays.asList(device.path("GoneLeft"), device.path("GoneMedia"), device.path("GoneTemp")), paths);
    }

    @Test
    public void aScanWithNoControlReportsTheLeftoversAndEmptyFolders() {
        final List<String> found = new ArrayList<String>();
        RubbishFileScanTask task = new RubbishFileScanTask();
        task.setScanMask(LEFTOVERS | RubbishFileScanTask.SCAN_TEMP_FILES | RubbishFileScanTask.SCAN_EMPTY_FOLDERS);
        task.setListener(new ProgressListener() {
            public void onProgress(int code, int a, int b, Object obj) {
                // Code 6 carries one MediaJunkInfo per reported item.
                if (code == 6) {
                    found.add(((MediaJunkInfo) obj).getTitle());
                }
            }
        });
        // A null holder means no client control at all, and the scan still reports both items.
        task.runWith(null);
        Collections.sort(found);
        assertEquals(Arrays.asList("Empty folders", "Gone"), found);
    }

    @Test
    public void anUnsureLeftoverIsAskedOnceMoreThenReportedOnce() throws Exception {
        device.write("MaybeLeft/f", 1);
        // The server's request count is read first, so only the requests of this scan are counted.
        int asked = device.server.requestCount();
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        ScanDevice.service().startResidualScan(LEFTOVERS, new IResidualCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean shouldSkip(String name, int type) {
                return false;
            }

            public void onResidualFound(String path, String title, boolean visible, String size) {
                calls.add(title);
            }

            public void onComplete() {
                calls.finish();
            }
        });
        // The unsure folder is reported only once, titled "Maybe".
        assertEquals(Arrays.asList("Gone", "Maybe"), calls.await());
        // the storage's folders, then the unsure one alone
        assertEquals(2, device.server.requestCount() - asked);
    }

    private static List<String> trimPaths(List<String> items) {
        List<String> titles = new ArrayList<String>();
        for (String item : items) {
            // Keeps everything up to and including the first '|'; "Gone|/r/OtherGone" becomes
            // "Gone|", and an item without '|' becomes "" because indexOf returns -1.
            titles.add(item.substring(0, item.indexOf('|') + 1));
        }
        return titles;
    }

    /** Runs the cloud cache scan through the service; "name|path" per item, then "finished". */
    private static List<String> cacheScan(final String skip) throws Exception {
        final ScanDevice.Calls calls = new ScanDevice.Calls();
        ScanDevice.service().registerCacheCallback(new ICacheCallback.Stub() {
            public void onProgress(int percent) {
            }

            public boolean hasEntry(String name, int flag) {
                return name.equals(skip);
            }

            public void onCacheItem(String name, String path, String pkg, boolean system, String desc, String apk) {
                calls.add(name, path);
            }

            public void onFinished() {
                // "finished" is added before finish, so a list ending in it proves onFinished ran.
                calls.add("finished");
                calls.finish();
            }
        });
        return calls.await();
    }

    @Test
    public void eachCloudCacheScanSeesTheFoldersAsTheyAreWhenItRuns() throws Exception {
        String foo = "Foo cache|" + device.path("Android/data/com.foo/cache");
        assertEquals(Arrays.asList(foo, "finished"), cacheScan(null));
        // Twenty bytes are written under a new games folder between the two scans.
        device.write("Games/foo/cache/c.bin", 20);
        // The second scan reports the new folder, so nothing is carried over from the first scan.
        assertEquals(Arrays.asList(foo, "Foo games|" + device.path("Games/foo/cache"), "finished"), cacheScan(null));
    }

    @Test
    public void aClientsSkipEndsTheScan() throws Exception {
        // The skip name matches the thumbnail folder's path as shouldSkip receives it, and even
        // the empty folders are then not reported.
        assertEquals(0, junkScan(THUMBS | RubbishFileScanTask.SCAN_EMPTY_FOLDERS, "/DCIM/.thumbnails").size());
        // Skipping the only cache package still leads to onFinished, so the list holds just
        // "finished".
        assertEquals(Arrays.asList("finished"), cacheScan("com.foo"));

        // The skipped package is the last one measured.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final List<String> found = new ArrayList<String>();
        ScanHolder holder = new ScanHolder();
        SysCacheScanTask task = new SysCacheScanTask();
        task.setPackageManager(pm);
        // Two installed packages are scanned, one before the other.
        task.setPackages(Arrays.asList(pm.getPackageInfo("com.example.one", 0), pm.getPackageInfo("com.example.two", 0)));
        task.setListener(new SystemCacheCallbackAdapter(new ISystemCacheCallback.Stub() {
            public void onProgress(int progress) {
            }

            public boolean onCheck(String name, int type) {
                // Only com.example.one is skipped, so the list shows it and then "finished", and
                // com.example.two never appears.
                return name.equals("com.example.one");
            }

            public void onFileFixed(String name, String label, long size) {
                found.add(name);
            }

            public void onFinished() {
                found.add("finished");
            }
        }, holder));
        task.runWith(holder);
        // The main looper is idled before the check, so anything the scan posted to it has run by
        // then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.one", "finished"), found);
    }

    /** The size query of API 26 and up, which throws for an app that targets it. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ThrowingSizeQuery extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String name, int user, Object observer) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = ThrowingSizeQuery.class)
    public void theSystemCacheScanFinishesWhenEverySizeQueryThrows() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final CountDownLatch finished = new CountDownLatch(1);
        final SysCacheScanTask task = new SysCacheScanTask();
        task.setFlags(0);
        task.setPackageManager(pm);
        // more packages than the scan lets query at once
        task.setPackages(Collections.nCopies(2 * Runtime.getRuntime().availableProcessors() + 1, pm.getPackageInfo("com.example.one", 0)));
        task.setListener(new ProgressListener() {
            public void onProgress(int code, int a, int b, Object obj) {
                // Code 1 is taken as the sign that the scan has finished; the latch then lets the
                // test end.
                if (code == 1) {
                    finished.countDown();
                }
            }
        });
        // The scan runs on its own daemon thread, so a scan that never ends can't keep the JVM
        // alive, and the test itself waits at most ten seconds.
        Thread scan = new Thread() {
            public void run() {
                task.runWith(new ScanHolder());
            }
        };
        scan.setDaemon(true);
        scan.start();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }
}
