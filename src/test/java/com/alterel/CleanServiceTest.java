package com.alterel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alterel.api.ApiParams;
import com.alterel.sdk.ICmSdkUpdateCallback;
import com.alterel.sdk.IKSCleaner;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.UpdateServer;

/**
 * The service as a client binds it: the start with the bundled data, the size and listing of a
 * path, and the data update through the update callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {
    private static final String DATA_FILE = "strings2_other.db";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IKSCleaner service;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty(ApiParams.SERVER_PROPERTY, "http://127.0.0.1:9");
        service = IKSCleaner.Stub.asInterface(Robolectric.buildService(CleanService.class).create().get().onBind(new Intent()));
        for (int i = 0; i < 100 && !service.isReady(); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiParams.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void applicationAndServiceComeUpWithTheBundledDataInstalled() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MoSecurityApplication);
        assertTrue(service.isReady());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/" + DATA_FILE)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(DataUpdateManager.getInstance().getFilePath(DATA_FILE)).toPath()));
        }
    }

    @Test
    public void getSizeWalksAFolderAndListFilesInListsIt() throws Exception {
        File dir = tmp.newFolder("docs");
        File a = write(new File(dir, "a.bin"), new byte[100]);
        File b = write(new File(dir, "sub/b.bin"), new byte[50]);
        assertEquals(150 + dir.length() + b.getParentFile().length(), service.getSize(dir.getPath()));
        assertEquals(100, service.getSize(a.getPath()));
        String[] names = service.listFilesIn(dir.getPath());
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.bin", "sub" }, names);
        assertNull(service.listFilesIn(a.getPath()));
    }

    @Test
    public void updateCallbackReportsAFoundUpdateThenItIsDownloadedAndApplied() throws Exception {
        byte[] newBytes = new byte[3000];
        Arrays.fill(newBytes, (byte) 'n');
        File root = tmp.newFolder("server");
        write(new File(root, "version_data.ini"), ("[version]\ndata=2.0.0.1\ndata_switch=1\n" + DATA_FILE + "=9.0.0.1\n")
                .getBytes(StandardCharsets.UTF_8));
        write(new File(root, "files/" + DATA_FILE), newBytes);
        server = new UpdateServer(root);
        System.setProperty(ApiParams.SERVER_PROPERTY, server.getBaseUrl());
        ConnectivityManager cm = (ConnectivityManager) MoSecurityApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        service.registerCmSdkUpdateCallback(new ICmSdkUpdateCallback.Stub() {
            public void onUpdateInfo(int code, long size, String version) {
                events.add("info " + code + " " + size + " " + version);
            }

            public void onStatus(int status) {
                events.add("status " + status);
            }
        });
        for (String expected : new String[] { "status 1", "info 0 3000 2.0.0.1", "status 3", "status 0" }) {
            assertEquals(expected, events.poll(20, TimeUnit.SECONDS));
        }
        assertArrayEquals(newBytes, Files.readAllBytes(new File(DataUpdateManager.getInstance().getFilePath(DATA_FILE)).toPath()));
        assertEquals("9.0.0.1", DataUpdateManager.getInstance().getLocalVersion(DATA_FILE));
    }

    private static File write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }
}
