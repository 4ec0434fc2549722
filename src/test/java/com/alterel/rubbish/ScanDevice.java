/*
 * Sets up external storage, installed packages and a local rule server for the scan tests, then
 * waits until the application has installed its data files. The constructor does this in order:
 * files, packages, then the server. The server's URL goes into a system property before the
 * service is enabled, so the first rule queries reach it. Tests call close() afterwards, and use
 * Calls to gather one request's callbacks.
 */
package com.alterel.rubbish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;

import com.alterel.CleanService;
import com.alterel.api.ApiParams;
import com.alterel.cleancloud.CleanCloud;
import com.alterel.sdk.IKSCleaner;
import com.ixvatra.security.update.UpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.CleanCloudServer;
import stubs.MediaStoreProviderStub;

/**
 * The device of the scan tests: files on external storage, installed packages with cache sizes,
 * the MediaStore stand-in, the cloud stand-in answering residual and cache rules, and the data
 * files the application installs on start.
 */
final class ScanDevice {
    /**
     * Residual entries are keyed by folder name under the storage root and name an owner package.
     * GoneLeft, GoneMedia, GoneTemp and AppLeft exist on disk, while OtherGone, BazLeft and
     * MaybeLeft do not, and the com.gone leftovers list also names GoneMissing, which has no
     * entry. Of com.foo's two cache folders only Android/data/com.foo/cache exists, and names
     * gives each cache item an English title and description.
     */
    static final String RULES = "{\"residual\": {"
            + "\"GoneLeft\": {\"id\": 5, \"title\": \"Gone\", \"pkg\": \"com.gone\", \"owners\": [\"com.gone\"]},"
            + "\"GoneMedia\": {\"id\": 6, \"title\": \"Gone\", \"pkg\": \"com.gone\", \"owners\": [\"com.gone\"]},"
            + "\"GoneTemp\": {\"id\": 7, \"title\": \"Gone\", \"pkg\": \"com.gone\", \"owners\": [\"com.gone\"]},"
            + "\"AppLeft\": {\"id\": 8, \"title\": \"App\", \"pkg\": \"com.app\", \"owners\": [\"com.app\"]},"
            + "\"OtherGone\": {\"id\": 11, \"title\": \"Gone\", \"pkg\": \"com.other\", \"owners\": [\"com.other\"]},"
            + "\"BazLeft\": {\"id\": 9, \"title\": \"Baz\", \"pkg\": \"com.baz\", \"owners\": [\"com.baz\"]},"
            + "\"MaybeLeft\": {\"id\": 10, \"title\": \"Maybe\", \"pkg\": \"com.maybe\", \"owners\": [\"com.maybe\"], \"unsure\": true}},"
            + "\"leftovers\": {\"com.gone\": [\"GoneLeft\", \"GoneMedia\", \"GoneMissing\"]},"
            + "\"cache\": {\"com.foo\": {\"id\": 17, \"items\": [{\"kind\": \"d\", \"path\": \"Android/data/com.foo/cache\","
            + " \"id\": 1001, \"t\": 1}, {\"kind\": \"d\", \"path\": \"Games/foo/cache\", \"id\": 1002, \"t\": 1}]}},"
            + "\"names\": {\"1001\": {\"en\": {\"n\": \"Foo cache\", \"d\": \"Cached files of Foo\"}},"
            + " \"1002\": {\"en\": {\"n\": \"Foo games\", \"d\": \"Game cache of Foo\"}}}}";

    final File root = Environment.getExternalStorageDirectory();
    final CleanCloudServer server;

    ScanDevice(File tmpDir) throws Exception {
        // Marked mounted first, so code that checks the storage state goes on to read the files
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProviderStub.class, MediaStoreProviderStub.AUTHORITY);
        new File(root, "Old/empty").mkdirs();
        new File(root, "Music").mkdirs();
        // Each folder gets one 1-byte file f; GoneLeft's file sits one level deeper, in data.
        for (String dir : new String[] { "GoneLeft/data", "GoneMedia", "GoneTemp", "AppLeft" }) {
            write(dir + "/f", 1);
        }
        write("Full/a.txt", 5);
        write("DCIM/.thumbnails/t1.jpg", 300);
        write("Android/data/com.example.gallery/cache/t1.jpg", 100);
        write("Android/data/com.example.gallery/files/a.tmp", 7);
        write("Android/data/com.example.gallery/files/keep.txt", 9);
        write("Android/data/com.foo/cache/c.bin", 20);
        // com.gone, com.other, com.baz and com.maybe are never installed, while com.app is. Cache
        // sizes 40000, 20000 and 50000 go to the three example packages, and the rest report 0.
        install("com.example.gallery", 0);
        install("com.foo", 0);
        install("com.app", 0);
        install("com.example.one", 40000);
        install("com.example.small", 20000);
        install("com.example.two", 50000);

        File rules = new File(tmpDir, "rules.json");
        try (FileOutputStream out = new FileOutputStream(rules)) {
            out.write(RULES.getBytes("UTF-8"));
        }
        server = CleanCloudServer.start(rules);
        System.setProperty(ApiParams.SERVER_PROPERTY, server.url());
        service().setEnabled(true);
        // Waits up to 100 times 100 ms, about ten seconds.
        for (int i = 0; i < 100 && !UpdateManager.getInstance().isReady(); i++) {
            Thread.sleep(100);
        }
        assertTrue("data files not installed", UpdateManager.getInstance().isReady());
    }

    void close() {
        CleanCloud.reset();
        server.close();
    }

    void write(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes size zero bytes, so the file's length is exactly size.
            out.write(new byte[size]);
        }
    }

    String path(String relative) {
        return new File(root, relative).getPath();
    }

    /** Installs a package; with a cache size the package manager reports its sizes too. */
    static PackageInfo install(String name, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        // The label is the text after the last dot: "com.example.gallery" becomes "gallery".
        info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cacheSize;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        return info;
    }

    /** Binds the service as a client app does. */
    static IKSCleaner service() {
        return IKSCleaner.Stub.asInterface(Robolectric.buildService(CleanService.class).create().get().onBind(new Intent()));
    }

    /** The callbacks of one request as "arg1|arg2|..." lines; the request's last callback ends it. */
    static final class Calls {
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        private final CountDownLatch done = new CountDownLatch(1);

        void add(Object... args) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                sb.append(sb.length() == 0 ? "" : "|").append(arg);
            }
            lines.add(sb.toString());
        }

        void finish() {
            done.countDown();
        }

        /** Waits for the last callback, running the main looper meanwhile; the lines sorted. */
        List<String> await() throws InterruptedException {
            // Up to 1200 waits of 50 ms, about a minute. Between waits the main looper runs its
            // queued work, so callbacks posted to the main thread get delivered.
            for (int i = 0; i < 1200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no last callback", done.getCount() == 0);
            List<String> sorted = new ArrayList<String>(lines);
            // Sorted because arrival order is not checked; unlike the privacy recorder, finish
            // adds no line here.
            Collections.sort(sorted);
            return sorted;
        }
    }
}
