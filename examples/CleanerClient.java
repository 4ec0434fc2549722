/*
 * Builds a fake device in Robolectric from a folder of text files, points the service at a local
 * CleanCloudServer through ApiParams.SERVER_PROPERTY, and drives CleanService through its
 * IKSCleaner binder. run() must finish all the setup before it builds the service, so the service
 * finds the files, packages, providers and network state in place when it starts. call() maps
 * -Dargs onto the chosen method's parameters by reflection and passes a Printer for each callback
 * parameter. Each Printer counts down the shared latch when it sees a final callback, and call()
 * waits on that latch while it keeps the main looper running.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.alterel.CleanService;
import com.alterel.api.ApiParams;
import com.alterel.sdk.IKSCleaner;
import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.CallLogProviderStub;
import stubs.CleanCloudServer;
import stubs.ContactsProviderStub;
import stubs.MediaStoreProviderStub;
import stubs.SearchSuggestPackageManager;
import stubs.SearchSuggestProviderStub;
import stubs.SmsProviderStub;

/**
 * A client of the cleaner service: lays out the device from the folder given as -Ddevice, starts
 * the stand-in servers on 127.0.0.1, binds CleanService, waits until it is ready, turns the cloud
 * consent on when -Dconsent=true, calls the IKSCleaner method given as -Dmethod with the arguments
 * given as -Dargs, prints every callback and waits for the last one. With -Dalarm=true it then fires
 * the application's alarms and prints the resource files they fetched.
 * See README.md for the folder's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchSuggestPackageManager.class)
public class CleanerClient {
    /**
     * Every Printer in a run shares this one count of 1, so the first final callback from any
     * callback object releases call(), and later ones change nothing.
     */
    private final CountDownLatch last = new CountDownLatch(1);

    @Test
    public void run() throws Exception {
        // With no properties set, a run calls isReady against examples/device with no arguments.
        File device = new File(System.getProperty("device", "examples/device"));
        String method = System.getProperty("method", "isReady");
        String args = System.getProperty("args", "");
        Context context = RuntimeEnvironment.getApplication();

        // The locale is set before the service exists. The file holds one language tag, such as
        // "de-DE", with surrounding whitespace trimmed.
        File locale = new File(device, "locale.txt");
        if (locale.isFile()) {
            Locale.setDefault(Locale.forLanguageTag(new String(Files.readAllBytes(locale.toPath()), StandardCharsets.UTF_8).trim()));
        }
        // Storage is reported as mounted and a Wi-Fi connection as active, so the code under test
        // sees writable storage and a network.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File sdcard = Environment.getExternalStorageDirectory();
        // The storage tree is copied first. folders.txt then adds directories, which may be empty,
        // by path relative to the storage root.
        copy(new File(device, "storage").toPath(), sdcard.toPath());
        for (String[] f : rows(device, "folders.txt")) {
            new File(sdcard, f[0]).mkdirs();
        }
        // Each row is name|label|cacheSize[|authority], and p[2] must parse as a long. For
        // example, "com.a|A|4096|com.a.suggest" adds package com.a with 4096 cache bytes and
        // registers a SearchSuggestProviderStub under com.a.suggest as its exported provider.
        for (String[] p : rows(device, "packages.txt")) {
            PackageInfo info = new PackageInfo();
            info.packageName = p[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p[0];
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            info.applicationInfo.nonLocalizedLabel = p[1];
            // The app's data folder points into device/appdata/<package>, so per-app files can
            // come from the device folder.
            info.applicationInfo.dataDir = new File(device, "appdata/" + p[0]).getPath();
            if (p.length > 3) {
                ProviderInfo provider = new ProviderInfo();
                provider.authority = p[3];
                provider.name = p[0] + ".SuggestProvider";
                provider.packageName = p[0];
                provider.exported = true;
                provider.applicationInfo = info.applicationInfo;
                info.providers = new ProviderInfo[] { provider };
                Robolectric.setupContentProvider(SearchSuggestProviderStub.class, p[3]);
            }
            PackageStats stats = new PackageStats(p[0]);
            stats.cacheSize = Long.parseLong(p[2]);
            shadowOf(context.getPackageManager()).addPackage(info, stats);
        }
        Robolectric.setupContentProvider(MediaStoreProviderStub.class, MediaStoreProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(SmsProviderStub.class, SmsProviderStub.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProviderStub.class, CallLogProviderStub.AUTHORITY);
        // The contacts provider is created from a ProviderInfo that is also added to the package
        // manager under this app's package, unlike the three providers above.
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsProviderStub.AUTHORITY;
        contacts.name = ContactsProviderStub.class.getName();
        contacts.packageName = context.getPackageName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(contacts);
        Robolectric.buildContentProvider(ContactsProviderStub.class).create(contacts);
        // Rows are thread|address|body|date|type. An empty address or body is left out of the
        // insert instead of being stored as "".
        for (String[] s : rows(device, "sms.txt")) {
            insert(Uri.parse("content://sms/"), "thread_id", Integer.parseInt(s[0]), "address", s[1], "body", s[2],
                    "date", Long.parseLong(s[3]), "type", Integer.parseInt(s[4]));
        }
        for (String[] c : rows(device, "calls.txt")) {
            insert(CallLog.Calls.CONTENT_URI, "number", c[0], "name", c[1], "date", Long.parseLong(c[2]),
                    "type", Integer.parseInt(c[3]), "duration", Integer.parseInt(c[4]));
        }
        // Rows are authority|query|date. The authority is meant to be one that a fourth column in
        // packages.txt registered, and the query text fills both display1 and query.
        for (String[] q : rows(device, "searches.txt")) {
            insert(Uri.parse("content://" + q[0] + "/suggestions"), "display1", q[1], "query", q[1], "date", Long.parseLong(q[2]));
        }
        // Rows are name|number, stored as display_name and data1 of a phone row.
        for (String[] c : rows(device, "contacts.txt")) {
            insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "display_name", c[0], "data1", c[1]);
        }
        File clip = new File(device, "clipboard.txt");
        if (clip.isFile()) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                    ClipData.newPlainText("", new String(Files.readAllBytes(clip.toPath()), StandardCharsets.UTF_8).trim()));
        }

        // The server is started and its URL published before the service is built. close() in
        // finally stops it even when the call or the alarm wait throws.
        CleanCloudServer server = CleanCloudServer.start(new File(device, "cloud.json"));
        if (new File(device, "update").isDirectory()) {
            server.serveUpdates(new File(device, "update"));
        }
        System.setProperty(ApiParams.SERVER_PROPERTY, server.url());
        try {
            // For a generated AIDL stub, asInterface on the in-process binder returns the
            // KSCleanerImp itself, so cleaner calls run directly on this thread.
            IBinder binder = Robolectric.buildService(CleanService.class).create().get().onBind(new Intent());
            IKSCleaner cleaner = IKSCleaner.Stub.asInterface(binder);
            // Waits at most a minute for the data to be ready before consent or the method call.
            idleUntil(cleaner::isReady);
            // Boolean.getBoolean is true only when the property equals "true", ignoring case.
            if (Boolean.getBoolean("consent")) {
                cleaner.setEnabled(true);
            }
            // "$SD" in the arguments becomes the storage root path.
            call(cleaner, method, args, sdcard.getPath());
            if (Boolean.getBoolean("alarm")) {
                fireAlarms(context);
            }
        } finally {
            server.close();
        }
    }

    /**
     * Calls the method; a callback argument is a binder that prints what arrives, an int, long or
     * boolean is parsed, "$SD" stands for the storage root, and a list's items are split at ';'.
     */
    private void call(IKSCleaner cleaner, String name, String args, String sdcard) throws Exception {
        // "$SD" is replaced before splitting, so a root path with a comma would split wrongly. For
        // example, with args "1,$SD/a;$SD/b" and root /sdcard, given becomes ["1",
        // "/sdcard/a;/sdcard/b"].
        String[] given = args.isEmpty() ? new String[0] : args.replace("$SD", sdcard).split(",");
        // The first public method with the requested name is used. Its parameter types alone
        // decide how each given value is parsed.
        for (Method m : IKSCleaner.class.getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            boolean waits = false;
            // g advances only for value parameters, because callbacks take nothing from given. For
            // startCacheScan(int, ICacheCallback) with args "0": i=0 parses given[0] as 0, and i=1
            // gets a Printer. Too few values throws ArrayIndexOutOfBoundsException before the call
            // is made.
            for (int i = 0, g = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    values[i] = Integer.parseInt(given[g++]);
                } else if (types[i] == long.class) {
                    values[i] = Long.parseLong(given[g++]);
                } else if (types[i] == boolean.class) {
                    values[i] = Boolean.parseBoolean(given[g++]);
                } else if (types[i] == String.class) {
                    values[i] = given[g++];
                } else if (types[i] == List.class) {
                    // A list item is split at ';', so "/sdcard/a;/sdcard/b" becomes a two-element
                    // list.
                    values[i] = Arrays.asList(given[g++].split(";"));
                } else {
                    // A Printer has no local interface attached, so asInterface wraps it in the
                    // generated proxy. Each callback is then parceled and arrives in
                    // Printer.onTransact.
                    values[i] = asInterface(types[i], new Printer(types[i]));
                    waits = true;
                }
            }
            Object result = m.invoke(cleaner, values);
            if (m.getReturnType() != void.class) {
                // A String[] result is printed element by element. Any other result uses its
                // toString.
                System.out.println(name + " -> " + (result instanceof String[] ? Arrays.toString((String[]) result) : result));
            }
            // The wait happens only when a callback was passed. It has no time limit, and it idles
            // the main looper every 50 ms so work posted there can reach the final callback.
            while (waits && !last.await(50, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return;
        }
        throw new IllegalArgumentException("no IKSCleaner method " + name);
    }

    /**
     * Fires the alarms the application scheduled, as the device does when their time comes, and
     * waits until the version check they start and the resource download it may start have ended
     * (their threads, "getversions" of NetReqManager and "getAdresource" of AdResourceManager, are
     * gone); then prints each file under the resource folder with its size in bytes.
     */
    private static void fireAlarms(Context context) throws Exception {
        // Every alarm the shadow holds is fired at once, whatever time it was set for.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        idleUntil(() -> {
            // activeCount is only an estimate, so the array is twice its size. enumerate returns
            // how many slots it filled, and only those are streamed.
            Thread[] threads = new Thread[Thread.activeCount() * 2];
            return Arrays.stream(threads, 0, Thread.enumerate(threads))
                    .noneMatch(t -> t.getName().equals("getversions") || t.getName().equals("getAdresource"));
        });
        // getPath(null) is used as a string prefix, with "zipfiles/" appended directly.
        Path zips = Paths.get(DataUpdateManager.getInstance().getPath(null) + "zipfiles/");
        if (Files.isDirectory(zips)) {
            try (Stream<Path> files = Files.walk(zips)) {
                // Files are listed sorted by path relative to the zipfiles folder, each followed
                // by File.length() in bytes.
                files.filter(Files::isRegularFile).sorted()
                        .forEach(f -> System.out.println(zips.relativize(f) + " " + f.toFile().length()));
            }
        }
    }

    /** Idles the main looper until the condition holds; fails after a minute. */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // The looper is idled before every check, and the check runs once more after the deadline
        // passes before the timeout is thrown. The loop sleeps 50 ms between rounds.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out");
            }
        }
    }

    /**
     * Calls the static asInterface of the generated <type>$Stub class, so a type without a nested
     * Stub fails with ClassNotFoundException.
     */
    private static Object asInterface(Class<?> type, IBinder binder) throws Exception {
        return Class.forName(type.getName() + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
    }

    /**
     * The client's end of a callback: decodes each transaction by the interface's own codes and
     * parameter types, prints it, and answers false to every question.
     */
    private final class Printer extends Binder {
        /**
         * The callback interface whose transaction codes and parameter types this binder decodes.
         */
        private final Class<?> type;

        Printer(Class<?> type) {
            this.type = type;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            Method method = null;
            // Finds the Stub constant whose value equals code and takes the method named by the
            // rest of its name, so TRANSACTION_onProgress maps to onProgress. setAccessible is
            // needed because these constants are not public.
            for (Field f : stub().getDeclaredFields()) {
                f.setAccessible(true);
                try {
                    if (f.getName().startsWith("TRANSACTION_") && f.getInt(null) == code) {
                        for (Method m : type.getMethods()) {
                            if (m.getName().equals(f.getName().substring("TRANSACTION_".length()))) {
                                method = m;
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            // A code that matches no interface method is reported as not handled.
            if (method == null) {
                return false;
            }
            // Proxies write the interface descriptor first, which for generated AIDL is the
            // interface's full name. A mismatch throws SecurityException.
            data.enforceInterface(type.getName());
            List<Object> values = new ArrayList<Object>();
            // Arguments are read in the declared order. A boolean arrives as an int, nonzero
            // meaning true, and every other type is read as a string.
            for (Class<?> t : method.getParameterTypes()) {
                values.add(t == int.class ? data.readInt() : t == long.class ? data.readLong()
                        : t == boolean.class ? (Object) (data.readInt() != 0) : data.readString());
            }
            System.out.println(type.getSimpleName() + "." + method.getName() + " " + values);
            // Proxies read the exception header before any result. The boolean answer 0 means
            // false, so hasEntry and shouldSkip never skip anything during a run.
            reply.writeNoException();
            if (method.getReturnType() == boolean.class) {
                reply.writeInt(0);
            }
            String n = method.getName();
            // The final callbacks are onComplete, onFinished, onStatus with a first argument other
            // than 1 or 3, and onUpdateInfo with a nonzero first argument. The casts assume that
            // first argument is an int.
            if (n.equals("onComplete") || n.equals("onFinished")
                    || (n.equals("onStatus") && (Integer) values.get(0) != 1 && (Integer) values.get(0) != 3)
                    || (n.equals("onUpdateInfo") && (Integer) values.get(0) != 0)) {
                last.countDown();
            }
            return true;
        }

        private Class<?> stub() {
            try {
                return Class.forName(type.getName() + "$Stub");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A missing file gives an empty list. Blank lines and lines starting with '#' are dropped.
     */
    private static List<String[]> rows(File device, String name) throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        File f = new File(device, name);
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    // The limit of -1 keeps trailing empty columns, so "a|b|" gives three columns
                    // with an empty last one.
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        return rows;
    }

    /**
     * pairs alternate column name and value. Integer and Long are stored as numbers, an empty
     * string is left out, and any other value type throws ClassCastException.
     */
    private static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Integer) {
                values.put((String) pairs[i], (Integer) v);
            } else if (v instanceof Long) {
                values.put((String) pairs[i], (Long) v);
            } else if (!((String) v).isEmpty()) {
                values.put((String) pairs[i], (String) v);
            }
        }
        // The insert goes through the application's resolver to whichever provider is registered
        // for the URI's authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /**
     * Does nothing when the source folder is missing. Files.copy does not replace existing files,
     * so a file that already exists at the target throws.
     */
    private static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            // The walk returns each folder before its contents, so the target folders exist before
            // any file is copied into them.
            for (Path p : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so source and target may belong to
                // different file systems.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
