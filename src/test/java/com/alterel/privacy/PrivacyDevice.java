/*
 * Builds the device state the privacy tests scan: it fills the SMS, call-log and contacts
 * providers, sets the clipboard, installs an app with a search-suggestion provider and a private
 * database, and adds that app's rows to the cleaner's installed rule database. Each setup method
 * registers its provider before inserting, so a test calls it before binding the service or
 * starting a scan that reads that data. service() binds CleanService the way a client would. Calls
 * records one request's callbacks as text lines, which tests compare whole or filter by prefix.
 */
package com.alterel.privacy;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.alterel.CleanService;
import com.alterel.sdk.IAppPrivacyCallback;
import com.alterel.sdk.IBrowserPrivacyCallback;
import com.alterel.sdk.ICallPrivacyCallback;
import com.alterel.sdk.IHistoryPrivacyCallback;
import com.alterel.sdk.IKSCleaner;
import com.alterel.sdk.IPrivacyDataCallback;
import com.alterel.sdk.ISMSPrivacyCallback;
import com.ixvatra.security.update.UpdateConstants;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.CallLogProviderStub;
import stubs.ContactsProviderStub;
import stubs.SearchSuggestProviderStub;
import stubs.SmsProviderStub;

/**
 * The device of the privacy tests: its SMS, calls, contacts, an app with search history and
 * private data, the rule rows for that app, and a recorder of one request's callbacks.
 */
final class PrivacyDevice {
    static final String APP = "org.notes.app";
    static final String APP_SUGGEST = "org.notes.app.suggest";
    /**
     * Fixed epoch-millisecond instants for the rows. T2 and T3 are one and two minutes later
     * (60000 and 120000 ms), so any list ordered newest first runs T3, T2, T1.
     */
    static final long T1 = 1700000000000L;
    static final long T2 = T1 + 60000;
    static final long T3 = T1 + 120000;

    static {
        // No test may reach the code's fixed hosts.
        System.setProperty("cleaner.server", "http://127.0.0.1:9");
    }

    private PrivacyDevice() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Formats in the JVM's default time zone, so tests build their expected date text through this
     * method rather than as fixed strings that would depend on the zone the tests run in.
     */
    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Two conversations: Alice (saved as "+86 138-0013-8000") writes twice, 10086 once. */
    static void sms() {
        // The provider is registered before the inserts because insert goes through the content
        // resolver, which needs a provider for the authority.
        Robolectric.setupContentProvider(SmsProviderStub.class, SmsProviderStub.AUTHORITY);
        Uri uri = Uri.parse("content://sms/");
        // Rows get ids 1, 2 and 3 in insert order, which the scan tests expect. Type 1 is a
        // received message and 2 a sent one, and threads 4 and 9 are the ids tests look groups up
        // by.
        insert(uri, "thread_id", 4, "address", "13800138000", "body", "see you", "date", T1, "type", 1);
        insert(uri, "thread_id", 9, "address", "10086", "body", "balance 5", "date", T2, "type", 1);
        insert(uri, "thread_id", 4, "address", "13800138000", "body", "ok", "date", T3, "type", 2);
    }

    /** Two calls from Alice's number (no cached name), one from 10086 cached as "Carrier". */
    static void calls() {
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLogProviderStub.AUTHORITY);
        Uri uri = CallLog.Calls.CONTENT_URI;
        // Call types follow CallLog.Calls: 1 incoming, 3 missed, 2 outgoing. Only the 10086 row
        // carries a cached name, so the other number has to be named from the contacts.
        insert(uri, "number", "13800138000", "date", T1, "type", 1, "duration", 60);
        insert(uri, "number", "10086", "name", "Carrier", "date", T2, "type", 3, "duration", 0);
        insert(uri, "number", "13800138000", "date", T3, "type", 2, "duration", 5);
    }

    static void contacts() {
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
        // data1 is the number column of the Phone data kind, stored here with country code, spaces
        // and dashes, so lookups by the bare number test matching across writings.
        insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "data1", "+86 138-0013-8000", "display_name", "Alice");
    }

    static void clipboard(String text) {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(android.content.ClipData.newPlainText("", text));
    }

    /**
     * Installs the app "Notes": a search-suggestion provider holding two searches and, in its data
     * folder, databases/history.db of 300 bytes.
     */
    static void notesApp() throws IOException {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = APP;
        ai.nonLocalizedLabel = "Notes";
        // The data folder lies under the test's cache directory, so each test gets it fresh, and
        // the rule row's relative path databases/history.db resolves against it.
        ai.dataDir = new File(context().getCacheDir(), "notes-data").getPath();
        File db = new File(ai.dataDir, "databases/history.db");
        db.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(db);
        // 300 zero bytes give the private file a known, non-zero size.
        out.write(new byte[300]);
        out.close();
        ProviderInfo pi = new ProviderInfo();
        pi.authority = APP_SUGGEST;
        pi.name = APP + ".SuggestProvider";
        pi.packageName = APP;
        pi.enabled = true;
        pi.exported = true;
        // packageName and applicationInfo tie the provider to the app labelled "Notes".
        pi.applicationInfo = ai;
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = ai;
        info.providers = new ProviderInfo[] { pi };
        Shadows.shadowOf(context().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(SearchSuggestProviderStub.class, APP_SUGGEST);
        Uri uri = Uri.parse("content://" + APP_SUGGEST + "/suggestions");
        insert(uri, "display1", "shopping list", "query", "shopping list", "date", T1);
        insert(uri, "display1", "passwords", "query", "passwords", "date", T2);
    }

    /**
     * Adds the rule rows for Notes to the installed cleaner data file: its private history
     * (privacy_new, checktype 1) and its search history (searchhistory).
     */
    static void rules() throws InterruptedException {
        // The application installs the data files on start; the file is new in each test's data
        // folder, so both the file and the ready flag say the install of this test is done.
        String path = null;
        // Polls up to 100 times with 100 ms sleeps, about ten seconds. Path is re-read on each
        // pass and the loop always runs at least once, so path is set before the assertion.
        for (int i = 0; i < 100; i++) {
            path = DataUpdateManager.getInstance().getFilePath(UpdateConstants.CLEARPATH_OTHER_DB);
            if (new File(path).isFile() && UpdateManager.getInstance().isReady()) {
                break;
            }
            Thread.sleep(100);
        }
        assertTrue("data files not installed", new File(path).isFile() && UpdateManager.getInstance().isReady());
        // Opened read-write on the installed file so the cleaner reads the rows added here; the
        // finally block closes it even if an insert fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Rule 9001 names the app's private file by its path relative to the data folder. The
            // app-data tests expect its tips, package and path back.
            db.execSQL("INSERT INTO privacy_new (_id, tips, srsid, checktype, path, ispriority, pkgname) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[] { 9001, "Notes history", 0, 1, "databases/history.db", 1, APP });
            // Rule 9002 ties the suggestion authority to the package, and its id comes back as the
            // last field of the app's search-history line.
            db.execSQL("INSERT INTO searchhistory (_id, authority, useless, pkgname) VALUES (?, ?, ?, ?)",
                    new Object[] { 9002, APP_SUGGEST, "", APP });
        } finally {
            db.close();
        }
    }

    /**
     * Takes keys and values in alternation, so an odd count fails on the missing value. Values
     * must be Integer, Long or String, since anything else fails the String cast. For example
     * ("date", T1, "type", 1) puts a Long and an Integer.
     */
    private static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Integer) {
                values.put((String) pairs[i], (Integer) v);
            } else if (v instanceof Long) {
                values.put((String) pairs[i], (Long) v);
            } else {
                values.put((String) pairs[i], (String) v);
            }
        }
        context().getContentResolver().insert(uri, values);
    }

    /** Binds the service as a client app does. */
    static IKSCleaner service() {
        // create() runs the service's onCreate before onBind. asInterface wraps the returned
        // binder, so tests call the same interface a client app uses.
        return IKSCleaner.Stub.asInterface(Robolectric.buildService(CleanService.class).create().get().onBind(new Intent()));
    }

    /**
     * The callbacks of one request as lines "method arg1|arg2|...", in the order they came; the
     * request's last callback adds "finished".
     */
    static final class Calls {
        /**
         * Synchronized because callbacks may arrive on threads other than the test's, while await
         * copies the list.
         */
        private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Count of one: the first finish releases await. Later finishes still add a "finished"
         * line, which lets tests count them.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        private void add(String method, Object... args) {
            StringBuilder sb = new StringBuilder(method);
            for (int i = 0; i < args.length; i++) {
                // A space follows the method name and "|" separates the arguments, and a null
                // prints as "null". For example, add("onSmsFound", 5, "SMS", 3) gives "onSmsFound
                // 5|SMS|3".
                sb.append(i == 0 ? " " : "|").append(args[i]);
            }
            lines.add(sb.toString());
        }

        private void finish() {
            lines.add("finished");
            done.countDown();
        }

        /** Waits for the last callback and returns every line. */
        List<String> await() throws InterruptedException {
            // Up to ten seconds; on time-out the failure message shows the lines gathered so far.
            boolean finished = done.await(10, TimeUnit.SECONDS);
            assertTrue("request never finished: " + lines, finished);
            // The extra 100 ms lets callbacks that arrive right after the last one, such as a
            // second finish, still make it into the copy. The copy keeps the returned list fixed
            // while more callbacks arrive.
            Thread.sleep(100);
            return new ArrayList<String>(lines);
        }

        /** The lines starting with prefix. */
        List<String> of(String prefix) throws InterruptedException {
            List<String> out = new ArrayList<String>();
            // Each call runs await again; after the first finish it returns at once but still
            // sleeps 100 ms and copies the latest lines.
            for (String line : await()) {
                if (line.startsWith(prefix)) {
                    out.add(line);
                }
            }
            return out;
        }

        ISMSPrivacyCallback sms() {
            return new ISMSPrivacyCallback.Stub() {
                public void onProgress(int p) { add("onProgress", p); }
                // Every stub answers false to its yes/no query and records each other callback
                // under its own method name. Only the method that ends the request calls finish.
                public boolean shouldSkip(String n, int t) { return false; }
                public void onSmsDetail(int t, String a, String b, int c, int d, String e, String f) { add("onSmsDetail", t, a, b, c, d, e, f); }
                public void onSmsFound(int t, String n, int c) { add("onSmsFound", t, n, c); }
                public void onComplete() { finish(); }
            };
        }

        ICallPrivacyCallback calls() {
            return new ICallPrivacyCallback.Stub() {
                public void onProgress(int p) { add("onProgress", p); }
                public boolean hasEntry(String n, int t) { return false; }
                public void onCallRecord(int t, String a, String b, int c, String d, String e) { add("onCallRecord", t, a, b, c, d, e); }
                public void onCallItem(int t, String n, int c) { add("onCallItem", t, n, c); }
                public void onFinished() { finish(); }
            };
        }

        IHistoryPrivacyCallback history() {
            return new IHistoryPrivacyCallback.Stub() {
                public void onProgress(int p) { add("onProgress", p); }
                public boolean hasEntry(String n, int t) { return false; }
                public void onHistoryItem(int t, String a, String b, int c, String d, String e) { add("onHistoryItem", t, a, b, c, d, e); }
                public void onFinished() { finish(); }
            };
        }

        IAppPrivacyCallback app() {
            return new IAppPrivacyCallback.Stub() {
                public void onProgress(int p) { add("onProgress", p); }
                public boolean hasEntry(String n, int t) { return false; }
                public void onPrivacyItem(int t, String a, String b, boolean c, String d) { add("onPrivacyItem", t, a, b, c, d); }
                public void onFinished() { finish(); }
            };
        }

        IBrowserPrivacyCallback browser() {
            return new IBrowserPrivacyCallback.Stub() {
                public void onProgress(int p) { add("onProgress", p); }
                public boolean hasEntry(String n, int t) { return false; }
                public void onBrowserItem(int t, String a, String b, int c, String d) { add("onBrowserItem", t, a, b, c, d); }
                public void onFinished() { finish(); }
            };
        }

        IPrivacyDataCallback all() {
            return new IPrivacyDataCallback.Stub() {
                // Records the all-kinds request, whose kinds may arrive interleaved, so tests
                // filter its lines by method name with of().
                public void onProgress(int p) { add("onProgress", p); }
                public boolean shouldIgnore(String n, int t) { return false; }
                public void onPrivacyRecord(int t, String a, String b, int c, String d) { add("onPrivacyRecord", t, a, b, c, d); }
                public void onPrivacyRecordDetail(int t, String a, String b, int c, String d, String e) { add("onPrivacyRecordDetail", t, a, b, c, d, e); }
                public void onPrivacyRecordFlagged(int t, String a, String b, boolean c, String d) { add("onPrivacyRecordFlagged", t, a, b, c, d); }
                public void onPrivacyItem(int t, String a, String b, int c, int d, String e, String f) { add("onPrivacyItem", t, a, b, c, d, e, f); }
                public void onItemFound(int t, String n, int c) { add("onItemFound", t, n, c); }
                public void onItemUpdated(int t, String a, String b, int c, String d, String e) { add("onItemUpdated", t, a, b, c, d, e); }
                public void onItemRemoved(int t, String n, int c) { add("onItemRemoved", t, n, c); }
                public void onFinished() { finish(); }
            };
        }
    }
}
