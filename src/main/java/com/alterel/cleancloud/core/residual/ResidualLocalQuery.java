/*
 * Reads and writes the local answer store for path and package queries, and sends path items the
 * store cannot answer to a network queue. Every store access goes through acquire and release,
 * which count running lookups in busy, so closeIfIdle leaves the store open while any lookup holds
 * it. Path items carry their language in item.name and a PathHash in item.extra, and name results
 * carry a NameHash in extra. Writes use replace against unique indexes on (dirkey, lang) and on
 * namehash, so a newer answer overwrites the stored one.
 */
package com.alterel.cleancloud.core.residual;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudQueryResult;
import com.alterel.cleancloud.CloudRecordInfo;
import com.alterel.cleancloud.CloudRule;
import com.alterel.cleancloud.ResultEntry;
import com.alterel.cleancloud.ResultGroup;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.core.base.CleanCloudDbOpenHelper;
import com.alterel.cleancloud.core.base.DbConnectionCache;
import com.alterel.cleancloud.core.base.DbHandle;
import com.alterel.cleancloud.core.base.DbOpenHelper;
import com.alterel.cleancloud.core.base.DbProvider;
import com.alterel.cleancloud.core.base.SQLiteOpenHelperHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Local store of the residual queries in residual_cache.db: the network answers per path key and
 * language (dirquery) and the leftover folders per package digest (pkgquery). A stored answer is
 * given at level 3; one older than CACHE_TIMEOUT_MS is marked stale, so the network is asked
 * again and the stored answer stays as the fallback.
 */
public class ResidualLocalQuery {
    static final String DB_NAME = "residual_cache.db";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days.
     */
    static final long CACHE_TIMEOUT_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * This order fixes the cursor indexes that readRule and queryLocal use: 0 to 9 for the rule,
     * and 10 for the storage time.
     */
    private static final String[] DIR_COLUMNS = {"ruleid", "kind", "category", "storagetype", "title", "pkgname",
            "visible", "unsure", "excludes", "patterns", "time"};
    /**
     * dirs is at index 0 and time at index 1, as queryLocalResults reads them.
     */
    private static final String[] PKG_COLUMNS = {"dirs", "time"};

    private final ResidualPathQueue netQueue;
    /**
     * Counts lookups between acquire and release; closeIfIdle will not close the store while it is
     * above zero.
     */
    private final AtomicInteger busy = new AtomicInteger();
    /**
     * Set through setDbOpener after construction; acquire, close and getDbPath all dereference it,
     * so it must be set before the first of them runs.
     */
    private volatile DbProvider dbOpener;

    public ResidualLocalQuery(Context context, CleanCloudEnvironment config) {
        netQueue = new ResidualPathQueue(context, config);
        netQueue.setKeys((short) 3001, "YOUR_API_KEY", "YOUR_API_SECRET");
    }

    public void setDbOpener(DbProvider dbOpener) {
        this.dbOpener = dbOpener;
    }

    public void setLanguage(String language) {
        netQueue.setLanguage(language);
    }

    public void close() {
        dbOpener.close();
    }

    /**
     * Closes the store when no lookup is running.
     *
     * @return true when closed
     */
    public boolean closeIfIdle() {
        // Returns without closing while a lookup holds a reference.
        if (busy.get() != 0) {
            return false;
        }
        close();
        return true;
    }

    public String getDbPath() {
        return dbOpener.getPrimaryFile();
    }

    public String getVersion() {
        return String.valueOf(StoreHelper.VERSION);
    }

    /**
     * The stored app of a rule in a language, or null.
     */
    public CloudRecordInfo getRecord(int ruleId, String language) {
        DbHandle handle = acquire();
        if (handle == null) {
            return null;
        }
        try {
            // With a limit of 1 at most one row is read; any stored row of that rule in the
            // language will do, because only its app info is returned.
            Cursor cursor = handle.database.query("dirquery", DIR_COLUMNS, "ruleid=? AND lang=?",
                    new String[] {String.valueOf(ruleId), language}, null, null, null, "1");
            try {
                return cursor.moveToFirst() ? readRule(cursor).info : null;
            } finally {
                cursor.close();
            }
        } finally {
            release(handle);
        }
    }

    /**
     * Synchronous path query in the given language: the local store, then, with checkCloud, the
     * network for the items the store cannot answer (or answers stale), whose answers are stored.
     */
    public boolean queryPaths(Collection<ScanResultItem> items, boolean checkCloud, String language) {
        // The language is written into each item's name first, because queryLocal and updateCache
        // read the language from there.
        for (ScanResultItem item : items) {
            item.name = language;
        }
        boolean found = queryLocal(items);
        if (checkCloud) {
            ArrayList<ScanResultItem> net = new ArrayList<ScanResultItem>();
            for (ScanResultItem item : items) {
                // An item goes to the network when the store gave nothing (category still 0) or
                // gave a stale answer; fresh stored answers stay local.
                if (item.rule.category == 0 || item.stale) {
                    net.add(item);
                }
            }
            if (!net.isEmpty()) {
                // The items are read back in place right after this call, so the answers are
                // expected on the same objects.
                netQueue.query(net, null);
                LinkedList<ScanResultItem> answered = new LinkedList<ScanResultItem>();
                for (ScanResultItem item : net) {
                    // Only a fresh network answer is stored: type 0 at level 1 with a non-zero
                    // category. A stale item the network did not answer keeps its stored rule, and
                    // its type is set back to 0 so that the stored answer serves as the fallback.
                    if (item.type == 0 && item.level == 1 && item.rule.category != 0) {
                        answered.add(item);
                    } else if (item.type != 0 && item.stale) {
                        item.type = 0;
                    }
                }
                // updateCache returns at once for an empty list, so a round with no usable answers
                // writes nothing.
                updateCache(answered);
            }
        }
        // The result reflects only the local lookup; network answers never change it.
        return found;
    }

    /**
     * Fills each path item whose key has a stored answer in the item's language.
     */
    public boolean queryLocal(Collection<ScanResultItem> items) {
        DbHandle handle = acquire();
        if (handle == null) {
            return false;
        }
        boolean found = false;
        // One clock reading serves every item, so all items in a call are judged against the same
        // time.
        long now = System.currentTimeMillis();
        try {
            for (ScanResultItem item : items) {
                Cursor cursor = handle.database.query("dirquery", DIR_COLUMNS, "dirkey=? AND lang=?",
                        new String[] {((PathHash) item.extra).key, item.name}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        item.rule = readRule(cursor);
                        // Level 3 marks a stored answer, which queryPaths keeps apart from a
                        // network answer at level 1.
                        item.type = 0;
                        item.level = 3;
                        // Column 10 is time. A row stored eight days ago is more than 604,800,000
                        // ms old and is marked stale, yet its rule is still filled in.
                        item.stale = now - cursor.getLong(10) > CACHE_TIMEOUT_MS;
                        found = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            release(handle);
        }
        return found;
    }

    /**
     * Fills each name result whose package digest has stored folders.
     */
    public boolean queryLocalResults(Collection<CloudQueryResult> results) {
        DbHandle handle = acquire();
        if (handle == null) {
            return false;
        }
        boolean found = false;
        long now = System.currentTimeMillis();
        try {
            for (CloudQueryResult result : results) {
                // One query per result; the unique pkgindex allows at most one row per digest.
                Cursor cursor = handle.database.query("pkgquery", PKG_COLUMNS, "namehash=?",
                        new String[] {((NameHash) result.extra).hash}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        ArrayList<ResultEntry> entries = new ArrayList<ResultEntry>();
                        // Each stored folder label becomes one entry. A null or unreadable dirs
                        // column gives an empty group instead of an error.
                        for (String label : fromJson(cursor.getString(0))) {
                            ResultEntry entry = new ResultEntry();
                            entry.label = label;
                            entries.add(entry);
                        }
                        result.groups = new ResultGroup();
                        result.groups.type = 3;
                        result.groups.items = entries;
                        result.stale = now - cursor.getLong(1) > CACHE_TIMEOUT_MS;
                        // A stale row still fills groups but leaves code and state as they were;
                        // only a fresh row sets code 0 and state 3.
                        if (!result.stale) {
                            result.code = 0;
                            result.state = 3;
                        }
                        found = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            release(handle);
        }
        return found;
    }

    /**
     * Stores network answers of path items; null stores nothing.
     */
    public void updateCache(LinkedList<ScanResultItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // All rows of one call share one timestamp, so they go stale together.
        long now = System.currentTimeMillis();
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>(items.size());
        for (ScanResultItem item : items) {
            CloudRule rule = item.rule;
            ContentValues values = new ContentValues();
            // The unique (dirkey, lang) index makes this pair the row's identity for replace.
            values.put("dirkey", ((PathHash) item.extra).key);
            values.put("lang", item.name);
            values.put("time", now);
            values.put("ruleid", rule.ruleId);
            values.put("kind", rule.kind);
            values.put("category", rule.category);
            values.put("storagetype", rule.storageType);
            values.put("title", rule.info.title);
            values.put("pkgname", rule.info.pkgName);
            values.put("visible", rule.info.isVisible ? 1 : 0);
            values.put("unsure", rule.info.unsure ? 1 : 0);
            // Lists are stored as JSON array text; a null list stays SQL NULL and reads back as an
            // empty list.
            values.put("excludes", toJson(rule.excludes));
            values.put("patterns", toJson(rule.patterns));
            rows.add(values);
        }
        replaceAll("dirquery", rows);
    }

    /**
     * Stores network answers of name results; null stores nothing.
     */
    public void updateResultCache(LinkedList<CloudQueryResult> results) {
        if (results == null || results.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>(results.size());
        for (CloudQueryResult result : results) {
            ArrayList<String> labels = new ArrayList<String>();
            // Each item is cast to ResultEntry and only its label is stored, so the other fields
            // of an entry do not survive a round trip.
            for (Object entry : result.groups.items) {
                labels.add(((ResultEntry) entry).label);
            }
            ContentValues values = new ContentValues();
            values.put("namehash", ((NameHash) result.extra).hash);
            values.put("time", now);
            values.put("dirs", toJson(labels));
            rows.add(values);
        }
        replaceAll("pkgquery", rows);
    }

    /**
     * Writes the rows into table in one transaction, each replacing the row of the same unique key.
     */
    private void replaceAll(String table, ArrayList<ContentValues> rows) {
        DbHandle handle = acquire();
        if (handle == null) {
            return;
        }
        SQLiteDatabase db = handle.database;
        try {
            // One transaction makes the batch a single commit instead of one per row. If an
            // exception skips setTransactionSuccessful, endTransaction rolls the batch back.
            db.beginTransaction();
            try {
                for (ContentValues values : rows) {
                    // SQLite's REPLACE deletes a row that clashes on a unique index and then
                    // inserts the new one, so the row gets a fresh _id.
                    db.replace(table, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            release(handle);
        }
    }

    /**
     * Column indexes follow DIR_COLUMNS; the time at index 10 is not part of the rule.
     */
    private static CloudRule readRule(Cursor cursor) {
        CloudRule rule = new CloudRule();
        rule.ruleId = cursor.getInt(0);
        rule.kind = cursor.getInt(1);
        rule.category = cursor.getInt(2);
        rule.storageType = cursor.getInt(3);
        rule.info = new CloudRecordInfo();
        rule.info.title = cursor.getString(4);
        rule.info.pkgName = cursor.getString(5);
        rule.info.isVisible = cursor.getInt(6) != 0;
        rule.info.unsure = cursor.getInt(7) != 0;
        rule.excludes = fromJson(cursor.getString(8));
        rule.patterns = fromJson(cursor.getString(9));
        return rule;
    }

    private static String toJson(Collection values) {
        // A null collection maps to null rather than "[]", so the column stays NULL.
        return values == null ? null : new JSONArray(values).toString();
    }

    private static ArrayList<String> fromJson(String text) {
        // Null or malformed text gives an empty, modifiable list instead of failing, so a damaged
        // row reads as having no entries.
        if (text == null) {
            return new ArrayList<String>();
        }
        try {
            return ResidualPathQueue.toList(new JSONArray(text));
        } catch (JSONException e) {
            return new ArrayList<String>();
        }
    }

    /**
     * The open store with one reference taken for the caller, or null when it cannot be opened.
     */
    private DbHandle acquire() {
        // busy is raised before opening, so closeIfIdle sees the lookup while it is still being
        // acquired. It is lowered again if opening fails, because release is only ever called with
        // a handle.
        busy.incrementAndGet();
        DbHandle handle = dbOpener.acquireHolder();
        if (handle == null) {
            busy.decrementAndGet();
        }
        return handle;
    }

    private void release(DbHandle handle) {
        // Gives back the reference acquire took and then lowers busy. Each successful acquire
        // above is paired with exactly one release in a finally block.
        handle.helper.releaseReference();
        busy.decrementAndGet();
    }

    /**
     * Schema of residual_cache.db.
     */
    public static class StoreHelper extends CleanCloudDbOpenHelper {
        /**
         * The schema version passed to the open helper and reported by getVersion.
         */
        static final int VERSION = 1;
        /**
         * One registry for this helper class; getInstance looks helpers up in it by file name.
         */
        private static final SQLiteOpenHelperHolder REGISTRY = new SQLiteOpenHelperHolder(StoreHelper.class);

        public StoreHelper(Context context, String name) {
            super(context, name, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE if not exists dirquery (_id INTEGER PRIMARY KEY AUTOINCREMENT, dirkey TEXT, "
                    + "lang CHAR(8), time LONG DEFAULT (0), ruleid INTEGER DEFAULT (0), kind INTEGER DEFAULT (0), "
                    + "category INTEGER DEFAULT (0), storagetype INTEGER DEFAULT (0), title TEXT, pkgname TEXT, "
                    + "visible INTEGER DEFAULT (0), unsure INTEGER DEFAULT (0), excludes TEXT, patterns TEXT);");
            db.execSQL("CREATE TABLE if not exists pkgquery (_id INTEGER PRIMARY KEY AUTOINCREMENT, namehash TEXT, "
                    + "time LONG DEFAULT (0), dirs TEXT);");
            initIfNeeded(db);
        }

        @Override
        protected void initDatabase(SQLiteDatabase db) {
            // These unique indexes make replace overwrite a row instead of adding a duplicate: one
            // row per path key and language, and one row per package digest.
            db.execSQL("CREATE UNIQUE INDEX if not exists dirindex on dirquery(dirkey, lang);");
            db.execSQL("CREATE UNIQUE INDEX if not exists pkgindex on pkgquery(namehash);");
        }

        static StoreHelper getInstance(Context context, String name) {
            REGISTRY.initialize(context);
            return (StoreHelper) REGISTRY.getSQLiteOpenHelper(name);
        }
    }

    /**
     * Connection to residual_cache.db in the app's databases folder, kept open between lookups.
     */
    public static class StoreConnection extends DbConnectionCache {
        private final Context context;

        public StoreConnection(Context context) {
            this.context = context;
        }

        @Override
        public DbOpenHelper createHelper(String dbFile) {
            // Only the file name is passed on, so the registry finds the helper by name, not by
            // full path.
            return StoreHelper.getInstance(context, new File(dbFile).getName());
        }

        @Override
        public String getPrimaryDir() {
            // The directory and the file both come from getDatabasePath(DB_NAME), so they always
            // agree.
            return context.getDatabasePath(DB_NAME).getParent();
        }

        @Override
        public String getPrimaryFile() {
            return context.getDatabasePath(DB_NAME).getPath();
        }
    }
}
