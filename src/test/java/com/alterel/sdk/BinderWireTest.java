/*
 * Checks that each proxy class writes and reads the Binder wire in the same order as its Stub. The
 * first test wraps an IKSCleaner Stub's binder in KSCleanerProxy and calls every recording method.
 * The stub logs each call with rec, and the results, the log and the callbacks the stub received
 * are then compared. The other two tests wrap callback Stubs in their proxy classes, call every
 * method with distinct values and compare one log kept in call order. Values near each other
 * differ, so a swapped or shifted field shows up.
 */
package com.alterel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each proxy talks to its Stub through a real Binder.transact, so the values only come out right
 * when the proxy writes every argument and result in the order and width the Stub reads them.
 * Neighbouring values differ so that a swapped or shifted field shows up. The wire needs no app, so a
 * plain Application stands in for the manifest one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BinderWireTest {
    /**
     * Each entry is Arrays.toString of one call, so rec("addEntry", "cc_r", "42") logs "[addEntry,
     * cc_r, 42]"; JUnit makes a new instance for every test, so the log starts empty each time.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Slot 0 holds the residual callback the stub received and slot 1 the query callback, for the
     * identity checks after the calls.
     */
    private final Object[] received = new Object[2];

    /**
     * Takes varargs so a call of any arity becomes one log line.
     */
    private void rec(Object... parts) {
        log.add(Arrays.toString(parts));
    }

    @Test
    public void cleanerProxyDeliversArgumentsResultsAndCallbacks() throws Exception {
        // Stub methods without rec are never called here; those that record let the log show the
        // order and values of the arguments.
        IKSCleaner stub = new IKSCleaner.Stub() {
            public int getVersion() { rec("getVersion"); return 203001; }
            public void addEntry(String n, String v) { rec("addEntry", n, v); }
            public void startCacheScan(int m, ICacheCallback cb) { rec("startCacheScan", m, cb); }
            public void registerCacheCallback(ICacheCallback cb) { rec("registerCacheCallback", cb); }
            public void registerSystemCacheCallback(ISystemCacheCallback cb) { }
            public void startResidualScan(int m, IResidualCallback cb) { rec("startResidualScan", m); received[0] = cb; }
            public void registerAdDirCallback(IAdDirCallback cb) { }
            public void registerPrivacyDataCallback(IPrivacyDataCallback cb) { }
            public void registerBrowserPrivacyCallback(IBrowserPrivacyCallback cb) { }
            public void registerHistoryPrivacyCallback(IHistoryPrivacyCallback cb) { }
            public void registerAppPrivacyCallback(IAppPrivacyCallback cb) { }
            public void registerSmsPrivacyCallback(ISMSPrivacyCallback cb) { }
            public void registerCallPrivacyCallback(ICallPrivacyCallback cb) { }
            // 5000000000 is larger than Integer.MAX_VALUE (2147483647), so it only comes back
            // intact if the reply is written and read as a full 64-bit long.
            public long getSize(String p) { rec("getSize", p); return 5000000000L; }
            // Three elements, so a shift or truncation of the array changes the result.
            public String[] listFilesIn(String p) { rec("listFilesIn", p); return new String[] {"a", "b", "c"}; }
            // A null array must come back as null, not as an empty array.
            public String[] listPackageDirs(String n) { rec("listPackageDirs", n); return null; }
            // isReady answers false while isRunning and isSupported answer true, so a reply read
            // from the wrong call is caught.
            public boolean isReady() { return false; }
            public void setEnabled(boolean e) { rec("setEnabled", e); }
            public String getVersionName() { return "5.5.6"; }
            public void registerCmSdkUpdateCallback(ICmSdkUpdateCallback cb) { }
            public void cancel() { rec("cancel"); }
            public void setBackgroundEnabled(boolean e) { rec("setBackgroundEnabled", e); }
            public boolean isRunning() { return true; }
            public void queryInfo(List items, IQueryInfoCallback cb) { rec("queryInfo", items); received[1] = cb; }
            public void registerSysFixedFileCallback(ISysFixedFileCallback cb) { }
            public void reset() { rec("reset"); }
            public boolean isSupported() { return true; }
        };
        // The proxy is built on the stub's binder, so every call below goes through transact and
        // onTransact.
        KSCleanerProxy proxy = new KSCleanerProxy(stub.asBinder());
        IResidualCallback residual = new IResidualCallback.Stub() {
            public void onProgress(int p) { }
            public boolean shouldSkip(String n, int t) { return false; }
            public void onResidualFound(String n, String p, boolean f, String e) { }
            public void onComplete() { }
        };
        IQueryInfoCallback query = new IQueryInfoCallback.Stub() {
            public void onProgress(int p) { }
            public boolean shouldSkip(String n, int t) { return false; }
            public void onInfo(String n, String v) { }
            public void onComplete() { }
        };

        assertEquals(203001, proxy.getVersion());
        proxy.addEntry("cc_r", "42");
        // A null callback crosses the wire and is recorded as "null".
        proxy.startCacheScan(7, null);
        // The mask 3 differs from the 7 used above; only the mask is logged, and the callback is
        // kept for the identity check.
        proxy.startResidualScan(3, residual);
        assertEquals(5000000000L, proxy.getSize("/sdcard/x"));
        assertArrayEquals(new String[] {"a", "b", "c"}, proxy.listFilesIn("/sdcard"));
        assertNull(proxy.listPackageDirs("com.app"));
        assertFalse(proxy.isReady());
        assertTrue(proxy.isRunning());
        assertTrue(proxy.isSupported());
        assertEquals("5.5.6", proxy.getVersionName());
        proxy.setEnabled(true);
        proxy.setBackgroundEnabled(false);
        // A list argument arrives as a list and is logged as "[/a, /b]".
        proxy.queryInfo(Arrays.asList("/a", "/b"), query);
        proxy.cancel();
        proxy.reset();

        // Calls whose stub method records nothing (isReady, isRunning, isSupported,
        // getVersionName) leave no line, so the log has twelve entries in call order.
        assertEquals(Arrays.asList("[getVersion]", "[addEntry, cc_r, 42]", "[startCacheScan, 7, null]",
                "[startResidualScan, 3]", "[getSize, /sdcard/x]", "[listFilesIn, /sdcard]",
                "[listPackageDirs, com.app]", "[setEnabled, true]", "[setBackgroundEnabled, false]",
                "[queryInfo, [/a, /b]]", "[cancel]", "[reset]"), log);
        // A callback crosses as its binder and the Stub's asInterface hands back the local object.
        assertSame(residual, received[0]);
        // The query callback crosses the same way as the residual one and arrives as the very same
        // object.
        assertSame(query, received[1]);
    }

    @Test
    public void privacyCallbackProxiesKeepFieldOrder() throws Exception {
        // Each callback proxy wraps its Stub's binder directly, so these calls also go through the
        // wire.
        IPrivacyDataCallback data = new PrivacyDataCallbackProxy(new IPrivacyDataCallback.Stub() {
            public void onProgress(int p) { rec("progress", p); }
            // The answer is true only for "yes", and both outcomes are checked, so the boolean
            // reply is read for real.
            public boolean shouldIgnore(String n, int t) { rec("ignore", n, t); return n.equals("yes"); }
            public void onPrivacyRecord(int t, String n, String v, int c, String e) { rec("record", t, n, v, c, e); }
            public void onPrivacyRecordDetail(int t, String n, String v, int c, String e, String d) { rec("detail", t, n, v, c, e, d); }
            public void onPrivacyRecordFlagged(int t, String n, String v, boolean f, String e) { rec("flagged", t, n, v, f, e); }
            // Two int fields are next to each other here; 3 and 4 differ so a swap changes the log
            // line.
            public void onPrivacyItem(int t, String n, String v, int c, int s, String e, String d) { rec("item", t, n, v, c, s, e, d); }
            public void onItemFound(int t, String n, int c) { rec("found", t, n, c); }
            public void onItemUpdated(int t, String n, String v, int c, String e, String d) { rec("updated", t, n, v, c, e, d); }
            public void onItemRemoved(int t, String n, int c) { rec("removed", t, n, c); }
            public void onFinished() { rec("finished"); }
        });
        // shouldSkip always answers true, the opposite of the residual callback's answer in the
        // next test.
        ISMSPrivacyCallback sms = new SMSPrivacyCallbackProxy(new ISMSPrivacyCallback.Stub() {
            public void onProgress(int p) { rec("smsProgress", p); }
            public boolean shouldSkip(String n, int t) { rec("smsSkip", n, t); return true; }
            public void onSmsDetail(int t, String n, String v, int c, int s, String e, String d) { rec("sms", t, n, v, c, s, e, d); }
            public void onSmsFound(int t, String n, int c) { rec("smsFound", t, n, c); }
            public void onComplete() { rec("smsComplete"); }
        });
        IHistoryPrivacyCallback history = new HistoryPrivacyCallbackProxy(new IHistoryPrivacyCallback.Stub() {
            public void onProgress(int p) { rec("historyProgress", p); }
            // The answer depends only on the flag, true for 1, and both flags are checked.
            public boolean hasEntry(String c, int f) { rec("hasEntry", c, f); return f == 1; }
            public void onHistoryItem(int t, String ti, String u, int c, String p, String v) { rec("history", t, ti, u, c, p, v); }
            public void onFinished() { rec("historyFinished"); }
        });

        data.onProgress(10);
        // Called with "yes" and then with "no", so both boolean replies are read back.
        assertTrue(data.shouldIgnore("yes", 2));
        assertFalse(data.shouldIgnore("no", 2));
        data.onPrivacyRecord(1, "n", "v", 2, "e");
        data.onPrivacyRecordDetail(1, "n", "v", 2, "e", "d");
        data.onPrivacyRecordFlagged(1, "n", "v", true, "e");
        data.onPrivacyItem(1, "n", "v", 3, 4, "e", "d");
        data.onItemFound(5, "n", 6);
        data.onItemUpdated(1, "n", "v", 2, "e", "d");
        data.onItemRemoved(7, "n", 8);
        data.onFinished();
        sms.onProgress(20);
        assertTrue(sms.shouldSkip("s", 9));
        // Each string argument has its own value, so any swap among them shows up in the logged
        // line.
        sms.onSmsDetail(1, "from", "body", 3, 4, "date", "id");
        sms.onSmsFound(2, "thread", 5);
        sms.onComplete();
        history.onProgress(30);
        assertTrue(history.hasEntry("web", 1));
        assertFalse(history.hasEntry("web", 0));
        history.onHistoryItem(1, "title", "url", 4, "pr", "vis");
        history.onFinished();

        // Each proxy's calls appear as one run in the log, in the order they were made, with their
        // argument order intact.
        assertEquals(Arrays.asList("[progress, 10]", "[ignore, yes, 2]", "[ignore, no, 2]",
                "[record, 1, n, v, 2, e]", "[detail, 1, n, v, 2, e, d]", "[flagged, 1, n, v, true, e]",
                "[item, 1, n, v, 3, 4, e, d]", "[found, 5, n, 6]", "[updated, 1, n, v, 2, e, d]",
                "[removed, 7, n, 8]", "[finished]",
                "[smsProgress, 20]", "[smsSkip, s, 9]", "[sms, 1, from, body, 3, 4, date, id]",
                "[smsFound, 2, thread, 5]", "[smsComplete]",
                "[historyProgress, 30]", "[hasEntry, web, 1]", "[hasEntry, web, 0]",
                "[history, 1, title, url, 4, pr, vis]", "[historyFinished]"), log);
    }

    @Test
    public void fileAndUpdateCallbackProxiesKeepFieldOrder() throws Exception {
        IResidualCallback residual = new ResidualCallbackProxy(new IResidualCallback.Stub() {
            public void onProgress(int p) { rec("residualProgress", p); }
            public boolean shouldSkip(String n, int t) { rec("residualSkip", n, t); return false; }
            public void onResidualFound(String n, String p, boolean f, String e) { rec("residual", n, p, f, e); }
            public void onComplete() { rec("residualComplete"); }
        });
        IQueryInfoCallback query = new QueryInfoCallbackProxy(new IQueryInfoCallback.Stub() {
            public void onProgress(int p) { rec("queryProgress", p); }
            // The answer is true only for a positive index, so the same path gives true and then
            // false below.
            public boolean shouldSkip(String n, int t) { rec("querySkip", n, t); return t > 0; }
            public void onInfo(String n, String v) { rec("info", n, v); }
            public void onComplete() { rec("queryComplete"); }
        });
        ISysFixedFileCallback fixed = new SysFixedFileCallbackProxy(new ISysFixedFileCallback.Stub() {
            public void onProgress(int p) { rec("fixedProgress", p); }
            public boolean onCheck(String n, int t) { rec("fixedCheck", n, t); return true; }
            public void onFileFixed(String f, String p, long s) { rec("fixed", f, p, s); }
            public void onFinished() { rec("fixedFinished"); }
        });
        ISystemCacheCallback sysCache = new SystemCacheCallbackProxy(new ISystemCacheCallback.Stub() {
            public void onProgress(int p) { rec("cacheProgress", p); }
            // Answers false while the fixed-file callback answers true, so the two proxies'
            // replies differ.
            public boolean onCheck(String n, int t) { rec("cacheCheck", n, t); return false; }
            public void onFileFixed(String f, String p, long s) { rec("cache", f, p, s); }
            public void onFinished() { rec("cacheFinished"); }
        });
        ICmSdkUpdateCallback update = new CmSdkUpdateCallbackProxy(new ICmSdkUpdateCallback.Stub() {
            public void onUpdateInfo(int st, long v, String i) { rec("update", st, v, i); }
            public void onStatus(int st) { rec("status", st); }
        });

        residual.onProgress(1);
        assertFalse(residual.shouldSkip("pkg", 2));
        residual.onResidualFound("app", "/sdcard/app", true, "x");
        // The same call is repeated with the boolean flipped, so both values are shown to cross.
        residual.onResidualFound("app", "/sdcard/app", false, "y");
        residual.onComplete();
        query.onProgress(3);
        assertTrue(query.shouldSkip("/a", 1));
        assertFalse(query.shouldSkip("/a", 0));
        query.onInfo("/a", "1024");
        query.onComplete();
        fixed.onProgress(4);
        assertTrue(fixed.onCheck("f", 5));
        // 6000000000 is larger than an int can hold, so the size must cross as a long.
        fixed.onFileFixed("f.log", "/data/f.log", 6000000000L);
        fixed.onFinished();
        sysCache.onProgress(7);
        assertFalse(sysCache.onCheck("c", 8));
        // A small long, 9, shows that the width is right for small values as well.
        sysCache.onFileFixed("pkg", "/cache", 9L);
        sysCache.onFinished();
        // The long argument is above the int range too and must come through digit for digit.
        update.onUpdateInfo(2, 20240101123456L, "db");
        update.onStatus(3);

        // The expected list spells out every call, so a dropped callback or an extra one changes
        // its length.
        assertEquals(Arrays.asList("[residualProgress, 1]", "[residualSkip, pkg, 2]",
                "[residual, app, /sdcard/app, true, x]", "[residual, app, /sdcard/app, false, y]",
                "[residualComplete]", "[queryProgress, 3]", "[querySkip, /a, 1]", "[querySkip, /a, 0]",
                "[info, /a, 1024]", "[queryComplete]", "[fixedProgress, 4]", "[fixedCheck, f, 5]",
                "[fixed, f.log, /data/f.log, 6000000000]", "[fixedFinished]", "[cacheProgress, 7]",
                "[cacheCheck, c, 8]", "[cache, pkg, /cache, 9]", "[cacheFinished]",
                "[update, 2, 20240101123456, db]", "[status, 3]"), log);
    }
}
