package com.alterel.cleancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Environment;

import com.alterel.api.ApiParams;
import com.alterel.cleancloud.core.base.CleanCloudReadOnlyHighFreqDB;
import com.alterel.rubbish.LocaleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.CleanCloudServer;

/**
 * The cloud queries as the scans run them, through CleanCloud's database (residual folders) and
 * cache scanner (app caches), against the stand-in query server.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanCloudQueryTest {
    private static final String RULES = "{"
            + "\"cache\": {\"com.foo\": {\"id\": 17, \"items\": [{\"kind\": \"d\", \"path\": \"Android/data/com.foo/cache\","
            + " \"id\": 1001, \"t\": 1}, {\"kind\": \"d\", \"path\": \"Android/data/com.foo/gone\", \"id\": 1002, \"t\": 1}]}},"
            + "\"names\": {\"1001\": {\"en\": {\"n\": \"Foo cache\", \"d\": \"Cached files of Foo\"}}},"
            + "\"residual\": {\"FooLeft\": {\"id\": 5, \"title\": \"Foo\", \"pkg\": \"com.foo\", \"owners\": [\"com.foo\"]}},"
            + "\"leftovers\": {\"com.foo\": [\"FooLeft\", \"FooGone\"]}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private File root;
    private CleanCloudServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        new File(root, "Android/data/com.foo/cache").mkdirs();
        new File(root, "FooLeft/data").mkdirs();
        new File(root, "BarLeft").mkdirs();
        File rules = tmp.newFile("rules.json");
        try (FileOutputStream out = new FileOutputStream(rules)) {
            out.write(RULES.getBytes("UTF-8"));
        }
        server = CleanCloudServer.start(rules);
        System.setProperty(ApiParams.SERVER_PROPERTY, server.url());
        LocaleHelper.setFlag(context, true);
    }

    @After
    public void tearDown() {
        CleanCloud.reset();
        server.close();
    }

    @Test
    public void cacheQueryNamesAnAppsCacheFolderThenAnswersFromTheStoreOffline() throws Exception {
        ScanEntry entry = cacheScan("com.foo").get(0);
        assertEquals(0, entry.type);
        CachePathItem item = onlyChild(entry);
        assertEquals(new File(root, "Android/data/com.foo/cache").getPath(), item.pathString);
        assertEquals("Foo cache", item.signature.name);
        assertEquals("Cached files of Foo", item.signature.label);

        server.close();
        CleanCloud.reset();
        entry = cacheScan("com.foo").get(0);
        assertEquals(3, entry.cleanType);
        item = onlyChild(entry);
        assertEquals(new File(root, "Android/data/com.foo/cache").getPath(), item.pathString);
        assertEquals("Foo cache", item.signature.name);
    }

    @Test
    public void residualQueriesFindTheOwnerAndTheLeftoversThenAnswerFromTheStoreOffline() throws Exception {
        CloudDatabase db = residualDatabase();
        Map<String, ScanResultItem> found = pathScan(db, "FooLeft", "Music");
        ScanResultItem foo = found.get("FooLeft");
        assertEquals(0, foo.type);
        assertEquals(2, foo.rule.category);
        assertEquals(1, foo.rule.storageType);
        assertEquals("Foo", foo.rule.info.title);
        assertEquals(Arrays.asList("com.foo"), foo.rule.excludes);
        assertEquals(0, found.get("Music").rule.category);

        // Which app owns a path (queryInfo): only the owned ancestor is named.
        ScanResultItem[] owners = db.queryItems("FooLeft/data", true, true, "en");
        assertEquals(1, owners.length);
        assertEquals("Foo", owners[0].rule.info.title);

        assertLeftoversOfFoo(db.queryResult("com.foo", false, 7000));

        server.close();
        CleanCloud.reset();
        db = residualDatabase();
        foo = pathScan(db, "FooLeft").get("FooLeft");
        assertEquals(3, foo.level);
        assertEquals("Foo", foo.rule.info.title);
        assertLeftoversOfFoo(db.queryResult("com.foo", false, 7000));
    }

    @Test
    public void failedOrRefusedRequestsStillEndTheScansWithTheirItemsFailed() throws Exception {
        // The consent flag off: nothing is sent, the scans still end.
        LocaleHelper.setFlag(context, false);
        assertEquals(-1, cacheScan("com.bar").get(0).type);
        assertEquals(0, server.requestCount());

        LocaleHelper.setFlag(context, true);
        server.close();
        assertNotEquals(0, cacheScan("com.bar").get(0).type);
        CloudDatabase db = residualDatabase();
        assertNotEquals(0, pathScan(db, "BarLeft").get("BarLeft").type);
        assertNotEquals(0, db.queryResult("com.bar", false, 7000).code);
        assertEquals(0, db.getPendingCount(1000, true));
    }

    @Test
    public void residualQueriesAfterClearCacheScheduleBothIdleTimersAgain() throws Exception {
        pathScan(residualDatabase(), "FooLeft");
        CleanCloud.getDatabase().clearCache();
        pathScan(residualDatabase(), "FooLeft");
        StringBuilder queue = new StringBuilder();
        GlobalTaskRunner.getInstance().taskQueue.getHandler().getLooper().dump(queue::append, "");
        assertEquals(queue.toString(), 2, queue.toString().split("TimedTask", -1).length - 1);
    }

    @Test
    public void aStoreDatabaseIsInitializedOnlyOnce() {
        CleanCloudStatisticsDbHelper helper = new CleanCloudStatisticsDbHelper(context, "stats.db");
        helper.getWritableDatabase().execSQL("DROP INDEX queryindex");
        assertEquals(0, DatabaseUtils.longForQuery(helper.getWritableDatabase(),
                "SELECT count(*) FROM sqlite_master WHERE name = 'queryindex'", null));
    }

    @Test
    public void aRegionDoesNotMoveTheDataFiles() {
        CleanCloudEnvironment cn = new CleanCloudEnvironment() {
            @Override
            public String getRegion() {
                return "cn";
            }
        };
        assertEquals(new File(context.getFilesDir(), "hf.db").getPath(),
                new CleanCloudReadOnlyHighFreqDB(context, cn, "hf.db").getPrimaryFile());
    }

    private void assertLeftoversOfFoo(CloudQueryResult result) {
        assertEquals(0, result.code);
        assertEquals(3, result.groups.type);
        List<String> existing = new ArrayList<String>();
        for (Object o : result.groups.items) {
            ResultEntry entry = (ResultEntry) o;
            if (entry.selected) {
                existing.add(entry.path);
                assertEquals("Foo", entry.item.rule.info.title);
            }
        }
        assertEquals(Collections.singletonList("FooLeft"), existing);
    }

    private CloudDatabase residualDatabase() {
        CloudDatabase db = CleanCloud.getDatabase();
        db.initialize();
        db.setLanguage("en");
        db.setRootPath(root.getPath());
        return db;
    }

    private static Map<String, ScanResultItem> pathScan(CloudDatabase db, String... folders) throws Exception {
        final Map<String, ScanResultItem> found = new HashMap<String, ScanResultItem>();
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(db.scanWithCallback(Arrays.asList(folders), new ScanCallback() {
            @Override
            public void onStep(int step) {
            }

            @Override
            public void onFound(int step, Collection items, int count) {
            }

            @Override
            public synchronized void onFoundBatch(int step, Collection items, boolean last) {
                for (Object o : items) {
                    found.put(((ScanResultItem) o).path, (ScanResultItem) o);
                }
                if (last) {
                    done.countDown();
                }
            }

            @Override
            public boolean isStopped() {
                return false;
            }
        }, true, false));
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(0, db.getPendingCount(5000, true));
        return found;
    }

    private List<ScanEntry> cacheScan(String pkg) throws Exception {
        CloudScanner cloud = CleanCloud.getCacheScanner();
        cloud.initialize();
        cloud.setLanguage("en");
        cloud.setRootPath(root.getPath());
        PackageSource source = new PackageSource();
        source.name = pkg;
        final List<ScanEntry> entries = new ArrayList<ScanEntry>();
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(cloud.startScan(Collections.singletonList(source), new CacheScanCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public synchronized void onResults(int code, Collection results, boolean finished) {
                entries.addAll(results);
                if (finished) {
                    done.countDown();
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        }, true, false));
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(1, entries.size());
        return entries;
    }

    private static CachePathItem onlyChild(ScanEntry entry) {
        assertNotNull(entry.group.children);
        assertEquals(1, entry.group.children.size());
        return (CachePathItem) entry.group.children.iterator().next();
    }
}
