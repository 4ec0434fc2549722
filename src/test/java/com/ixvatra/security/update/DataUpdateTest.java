/*
 * Drives the data-file update end to end under Robolectric. stubs.UpdateServer serves a
 * version_data.ini and files from a temporary folder, and its address reaches the client through
 * the system property named by ApiParams.SERVER_PROPERTY. UpdateController, DataUpdateManager,
 * ZipItemsDownloader and UpdateManager are then run against that server. Listener callbacks become
 * strings in a blocking queue, which next() takes with a timeout, so each test asserts the order
 * of the start, info, downloaded and result events. tearDown clears the property and stops the
 * server, so every test starts without one.
 */
package com.ixvatra.security.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alterel.api.ApiParams;
import com.alterel.config.CleanConfigPrefs;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.controller.UpdateController;
import com.ixvatra.security.update.controller.UpdateListener;
import com.ixvatra.security.update.request.zip.ZipItem;
import com.ixvatra.security.update.request.zip.ZipItemsDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UpdateServer;

/**
 * The data files, updated from the stand-in update server through UpdateController as a client
 * drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
    /** One controller for the whole run: every controller stays registered on the event bus. */
    private static UpdateController controller;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by listener callbacks, which may arrive on another thread. The blocking queue lets
     * next() wait for them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private UpdateServer server;

    @After
    public void tearDown() {
        System.clearProperty(ApiParams.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aDownloadFailingItsMd5IsNotSwappedAndNoNewerVersionIsReported() throws Exception {
        DataUpdateManager mgr = DataUpdateManager.getInstance();
        String id = firstDataFile();
        // Waits until the data file has a local version, so the bytes and version read next are
        // the installed ones.
        waitFor(() -> mgr.getLocalVersion(id) != null);
        File installed = new File(mgr.getFilePath(id));
        byte[] oldBytes = Files.readAllBytes(installed.toPath());
        String oldVersion = mgr.getLocalVersion(id);

        byte[] newBytes = new byte[3000];
        Arrays.fill(newBytes, (byte) 'n');
        File root = tmp.newFolder("server");
        write(new File(root, "version_data.ini"), ("[version]\ndata=2.0.0.1\ndata_switch=1\n" + id + "=9.0.0.1\n")
                .getBytes(StandardCharsets.UTF_8));
        File served = new File(root, "files/" + id);
        write(served, newBytes);
        startServer(root);
        setWifi();

        UpdateController c = controller();
        // A download asked for before any check is refused and leaves the controller free.
        try {
            // Must throw a RuntimeException. The test then carries on with the same controller,
            // which shows the refusal left it usable.
            c.startDownload();
            fail();
        } catch (RuntimeException expected) {
        }
        c.startUpdate();
        assertEquals("start", next());
        // The check reports through onError: code 0, a total size of 3000 (the served file's
        // length) and data version 2.0.0.1.
        assertEquals("info 0 3000 2.0.0.1", next());

        // Same size, other bytes: the md5 announced by the check no longer matches.
        byte[] otherBytes = newBytes.clone();
        otherBytes[0] = 'x';
        write(served, otherBytes);
        // The download completes but ends with result 4. The installed file keeps its old bytes
        // and its old local version.
        c.startDownload();
        assertEquals("downloaded", next());
        assertEquals("result 4", next());
        assertArrayEquals(oldBytes, Files.readAllBytes(installed.toPath()));
        assertEquals(oldVersion, mgr.getLocalVersion(id));

        // Now the list offers only the installed version and has no data key. The next check
        // therefore reports code 1, size 0 and a null version.
        write(new File(root, "version_data.ini"), ("[version]\ndata_switch=1\n" + id + "=" + oldVersion + "\n")
                .getBytes(StandardCharsets.UTF_8));
        c.startUpdate();
        assertEquals("start", next());
        assertEquals("info 1 0 null", next());
    }

    @Test
    public void hourlyCheckDownloadsAndUnpacksANewResourceSet() throws Exception {
        File root = tmp.newFolder("server");
        // Only a data version is listed. The zip placed at zips/op1.zip holds a des.txt giving
        // ver=2 and a small image file.
        write(new File(root, "version_data.ini"), "[version]\ndata=0.0.0.1\n".getBytes(StandardCharsets.UTF_8));
        File zip = new File(root, "zips/op1.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("pack/des.txt"));
            out.write("[version]\nver=2\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("pack/img.txt"));
            out.write("picture".getBytes(StandardCharsets.UTF_8));
        }
        startServer(root);

        // The hourly check that the application schedules at start fetches the version list.
        Context ctx = MoSecurityApplication.getInstance();
        // The alarm scheduled at application start must repeat hourly. Firing it by hand and
        // idling the main looper runs the check at once instead of an hour later.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // A set ad resource sid in CleanConfigPrefs is taken as the sign the set was handled. The
        // unpacked image is then read under zipfiles/op1 of the data path.
        waitFor(() -> CleanConfigPrefs.getInstance(ctx).getAdResourceSid() != null);
        File unpacked = new File(DataUpdateManager.getInstance().getPath(null), "zipfiles/op1/pack/img.txt");
        assertEquals("picture", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));

        // Off WIFI a newer set allowed on WIFI alone waits, and the installed one stays; that wait
        // is not reported by the next call.
        ZipItem item = new ZipItem(null);
        // op1 at version 3 with allow set to wifi. downloadItems gives false for it and leaves the
        // unpacked set in place.
        item.id = "op1";
        item.version = "3";
        item.allow = "wifi";
        assertFalse(ZipItemsDownloader.getInstance().downloadItems(new ArrayList<>(Arrays.asList(item))));
        assertTrue(unpacked.exists());
        assertTrue(ZipItemsDownloader.getInstance().downloadItems(new ArrayList<>()));
    }

    @Test
    public void anInstallAskedForDuringAnotherLeavesTheRunningOnesDescriptionAlone() throws Exception {
        UpdateManager mgr = UpdateManager.getInstance();
        waitFor(mgr::isReady);
        Thread[] other = new Thread[1];
        boolean[] mixed = new boolean[1];
        // The two parsers tell the runs apart. The second parser flags any read made on a thread
        // other than the one started for it.
        DesFileParser second = new DesFileParser() {
            @Override
            public String getValue(String section, String key) {
                // A read of the second description on the first run's thread would mean the
                // running install took up the other description.
                mixed[0] |= Thread.currentThread() != other[0];
                return super.getValue(section, key);
            }
        };
        DesFileParser first = new DesFileParser() {
            @Override
            public String getValue(String section, String key) {
                if (other[0] == null) {
                    // Started from inside the first run's first read, so the second install is
                    // asked for while the first is under way.
                    other[0] = new Thread(() -> mgr.runUpdateSync(second));
                    other[0].start();
                    // The loop ends only when the second thread waits for a monitor, so the second
                    // call has started before the first run reads on.
                    while (other[0].getState() != Thread.State.BLOCKED) {
                        Thread.yield();
                    }
                }
                return super.getValue(section, key);
            }
        };
        // Both parsers load the bundled description from assets, so the runs differ only in which
        // object they read.
        first.loadFromBytes(asset(DataUpdateManager.DES_FILE));
        second.loadFromBytes(asset(DataUpdateManager.DES_FILE));
        mgr.runUpdateSync(first);
        // Waits for the second install to finish before mixed is checked.
        other[0].join();
        assertFalse(mixed[0]);
    }

    /**
     * Reuses the one static controller and only swaps its listener, so each test's events land in
     * that test's queue.
     */
    private UpdateController controller() {
        if (controller == null) {
            controller = new UpdateController();
        }
        controller.setListener(new UpdateListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onError(int code, long totalSize, String version) {
                events.add("info " + code + " " + totalSize + " " + version);
            }

            @Override
            public void onDownloadFinished() {
                events.add("downloaded");
            }

            @Override
            public void onResult(int result) {
                events.add("result " + result);
            }
        });
        return controller;
    }

    private String next() throws InterruptedException {
        // Waits up to 30 s for each event. A missing event fails with a message instead of
        // hanging.
        String event = events.poll(30, TimeUnit.SECONDS);
        assertNotNull("no update event", event);
        return event;
    }

    private void startServer(File root) throws IOException {
        server = new UpdateServer(root);
        System.setProperty(ApiParams.SERVER_PROPERTY, server.getBaseUrl());
    }

    private static void setWifi() {
        ConnectivityManager cm = (ConnectivityManager) MoSecurityApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected WIFI through Robolectric's shadow of
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String firstDataFile() throws IOException {
        DesFileParser des = bundledDes();
        for (String id : des.getSectionNames()) {
            // Picks the first section of the bundled description that is neither the data section
            // nor of type sqlite, so a plain file can be compared byte for byte.
            if (!id.equals("data") && !"sqlite".equals(des.getValue(id, "type"))) {
                return id;
            }
        }
        throw new AssertionError("no data file in " + DataUpdateManager.DES_FILE);
    }

    private static DesFileParser bundledDes() throws IOException {
        DesFileParser des = new DesFileParser();
        assertTrue(des.loadFromBytes(asset(DataUpdateManager.DES_FILE)));
        return des;
    }

    private static byte[] asset(String name) throws IOException {
        try (InputStream in = MoSecurityApplication.getInstance().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static void write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls every 50 ms for up to 20 s. It then checks once more, so a condition that became true
     * at the last moment still passes.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.holds());
    }
}
