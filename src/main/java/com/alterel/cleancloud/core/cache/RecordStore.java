/*
 * Keeps the scan's network answers in three tables linked by ids: a package row lists comma-joined
 * path ids per kind, each id keys one path row, and each path id with a language keys one name
 * row. Every lookup and save takes its own reference with acquire and drops it in a finally block,
 * and each batch of saves runs in one transaction. Entries and items are filled in place, so
 * callers read the results from the objects they passed in.
 */
package com.alterel.cleancloud.core.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.ItemGroup;
import com.alterel.cleancloud.RuleInfo;
import com.alterel.cleancloud.CacheScanCallback;
import com.alterel.cleancloud.ScanEntry;
import com.alterel.cleancloud.CachePathItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Local store of the cache scan in pkgcache_cache.db (KCacheQueryDbOpenHelper): the network
 * answers per package (pkgquery, listing pathquery ids per kind), the path rules (pathquery) and
 * their names per language (langquery). A stored answer older than CACHE_TIMEOUT_MS is still
 * given, marked for a refresh from the network.
 */
class RecordStore {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, computed as a long
     * because 7L makes the whole product a long.
     */
    static final long CACHE_TIMEOUT_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Order matters because the lookups read these by index: pkgid is 0, time is 1, and dirs to
     * refiles are 2 to 5.
     */
    private static final String[] PKG_COLUMNS = {"pkgid", "time", "dirs", "files", "redirs", "refiles"};
    /**
     * loadPaths reads these nine by index, 0 to 8, in this order.
     */
    private static final String[] PATH_COLUMNS = {"pathid", "path", "cleantype", "cleanop", "contenttype",
            "privacytype", "cmtype", "isneedcheck", "cleantime"};
    private static final String[] LANG_COLUMNS = {"name", "desc", "time"};

    private final KCacheQueryDbOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Stays "en" until setLanguage is called; volatile, so a language set on another thread is
     * used by the next lookup or save.
     */
    private volatile String language = "en";

    RecordStore(Context context, CleanCloudEnvironment config) {
        KCacheQueryDbOpenHelper.initialize(context);
        helper = KCacheQueryDbOpenHelper.getInstance(CacheConfig.CACHE_DB_NAME);
    }

    void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Drops the store's own reference; the database closes once no lookup holds one.
     */
    void close() {
        synchronized (this) {
            // Releases only when acquire has opened the database, so a second close does nothing.
            if (database != null) {
                helper.release();
                database = null;
            }
        }
    }

    /**
     * First-stage lookup: fills each entry whose package has a stored answer (type 0, cleanType 3,
     * its group and path lists; ignored when the answer is stale).
     */
    boolean query(Collection entries, CacheScanCallback callback) {
        SQLiteDatabase db = acquire();
        if (db == null) {
            // A database that cannot be opened counts as nothing found.
            return false;
        }
        boolean found = false;
        long now = System.currentTimeMillis();
        try {
            for (Object obj : entries) {
                ScanEntry entry = (ScanEntry) obj;
                Cursor cursor = db.query("pkgquery", PKG_COLUMNS, "pkg=?", new String[] {entry.source.name},
                        null, null, null);
                try {
                    // A package with no stored row is skipped, and its entry is left as it was.
                    if (!cursor.moveToFirst()) {
                        continue;
                    }
                    // The entry's tag must already hold a PendingLists; its four lists are
                    // replaced with what the store holds.
                    PendingLists lists = (PendingLists) entry.tag;
                    lists.paths = loadPaths(db, cursor.getString(2));
                    lists.secondaryPaths = loadPaths(db, cursor.getString(3));
                    lists.patterns = loadPaths(db, cursor.getString(4));
                    lists.secondaryPatterns = loadPaths(db, cursor.getString(5));
                    boolean hasPaths = lists.paths != null || lists.secondaryPaths != null
                            || lists.patterns != null || lists.secondaryPatterns != null;
                    entry.group = new ItemGroup();
                    // kind is 3 when any of the four lists was loaded, and 1 when all four are
                    // null.
                    entry.group.kind = hasPaths ? 3 : 1;
                    entry.group.pkgId = cursor.getInt(0);
                    entry.type = 0;
                    entry.cleanType = 3;
                    // For a row stored eight days ago, now minus time exceeds 604,800,000, so
                    // ignored is set; the entry still counts as found.
                    entry.ignored = now - cursor.getLong(1) > CACHE_TIMEOUT_MS;
                    found = true;
                } finally {
                    cursor.close();
                }
            }
        } finally {
            release();
        }
        return found;
    }

    /**
     * The stored path rules of one package, or null when none are stored.
     */
    CachePathItem[] queryByName(String name, boolean nameIsKeyword, boolean allSummary) {
        SQLiteDatabase db = acquire();
        if (db == null) {
            return null;
        }
        ArrayList<CachePathItem> items = new ArrayList<CachePathItem>();
        try {
            Cursor cursor = db.query("pkgquery", PKG_COLUMNS, "pkg=?", new String[] {name}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    // Columns 2 to 5 hold the four kinds, merged here into one list in that order;
                    // the row's time is not checked.
                    for (int column = 2; column <= 5; ++column) {
                        Collection<CachePathItem> paths = loadPaths(db, cursor.getString(column));
                        if (paths != null) {
                            items.addAll(paths);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        } finally {
            release();
        }
        return items.isEmpty() ? null : items.toArray(new CachePathItem[items.size()]);
    }

    /**
     * Saves network answers: ScanEntry items as package answers with their path rules, and
     * CachePathItem items as rule names in the current language.
     */
    void saveResults(Collection items) {
        if (items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = acquire();
        if (db == null) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            // One transaction for the batch: if any save throws, endTransaction runs without
            // setTransactionSuccessful and every row of the batch is rolled back.
            db.beginTransaction();
            try {
                for (Object obj : items) {
                    if (obj instanceof ScanEntry) {
                        savePackage(db, (ScanEntry) obj, now);
                    } else {
                        // Anything that is not a ScanEntry is cast to CachePathItem, so the batch
                        // must hold only these two types.
                        saveName(db, (CachePathItem) obj, now);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            release();
        }
    }

    /**
     * Second-stage lookup: gives each item with a stored name in the current language its name
     * (count 3, extra 3); a stale name is marked enabled, so the network is asked again.
     */
    boolean lookUpNames(Collection items) {
        SQLiteDatabase db = acquire();
        if (db == null) {
            return false;
        }
        boolean found = false;
        long now = System.currentTimeMillis();
        try {
            for (Object obj : items) {
                CachePathItem item = (CachePathItem) obj;
                // Names are keyed by path id and the current language, so after a language change
                // earlier names miss until they are saved again for the new language.
                Cursor cursor = db.query("langquery", LANG_COLUMNS, "pathid=? AND lang=?",
                        new String[] {item.signId, language}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        RuleInfo info = new RuleInfo();
                        info.name = cursor.getString(0);
                        info.label = cursor.getString(1);
                        info.isEnabled = now - cursor.getLong(2) > CACHE_TIMEOUT_MS;
                        item.signature = info;
                        item.count = 3;
                        item.extra = 3;
                        found = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            release();
        }
        return found;
    }

    private void savePackage(SQLiteDatabase db, ScanEntry entry, long now) {
        PendingLists lists = (PendingLists) entry.tag;
        ContentValues values = new ContentValues();
        values.put("pkgid", entry.group.pkgId);
        values.put("pkg", entry.source.name);
        values.put("time", now);
        // Path rows are written first, inside the caller's transaction, so the package row lists
        // only ids that were just stored.
        values.put("dirs", savePaths(db, lists.paths));
        values.put("files", savePaths(db, lists.secondaryPaths));
        values.put("redirs", savePaths(db, lists.patterns));
        values.put("refiles", savePaths(db, lists.secondaryPatterns));
        // replace rather than insert, so a row that conflicts with an existing one on a unique key
        // replaces it instead of failing.
        db.replace("pkgquery", null, values);
    }

    /**
     * Stores the path rules and returns their ids joined by commas.
     */
    private String savePaths(SQLiteDatabase db, Collection<CachePathItem> paths) {
        if (paths == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>(paths.size());
        for (CachePathItem item : paths) {
            ContentValues values = new ContentValues();
            // signId must parse as an int; otherwise NumberFormatException leaves saveResults and
            // the whole batch is rolled back.
            values.put("pathid", Integer.parseInt(item.signId));
            values.put("path", item.path);
            values.put("cleantype", item.cleanType);
            values.put("cleanop", item.removeType);
            values.put("contenttype", item.dataType);
            values.put("privacytype", item.privacyType);
            values.put("cmtype", item.sourceType);
            values.put("isneedcheck", item.riskLevel);
            values.put("cleantime", item.order);
            db.replace("pathquery", null, values);
            ids.add(item.signId);
        }
        // Ids 12, 40 and 7 are stored as "12,40,7"; an empty list joins to nothing, which
        // loadPaths reads back as null.
        return TextUtils.join(",", ids);
    }

    private Collection<CachePathItem> loadPaths(SQLiteDatabase db, String ids) {
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        ArrayList<CachePathItem> paths = new ArrayList<CachePathItem>();
        // Each id is looked up on its own; an id with no path row is dropped, and when none is
        // found the result is null.
        for (String id : ids.split(",")) {
            Cursor cursor = db.query("pathquery", PATH_COLUMNS, "pathid=?", new String[] {id}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    CachePathItem item = new CachePathItem();
                    // pathid is stored as an integer, so an id saved as "007" comes back as "7".
                    item.signId = String.valueOf(cursor.getInt(0));
                    item.path = cursor.getString(1);
                    item.cleanType = cursor.getInt(2);
                    item.removeType = cursor.getInt(3);
                    item.dataType = cursor.getInt(4);
                    item.privacyType = cursor.getInt(5);
                    item.sourceType = cursor.getInt(6);
                    item.riskLevel = cursor.getInt(7);
                    item.order = cursor.getInt(8);
                    paths.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return paths.isEmpty() ? null : paths;
    }

    private void saveName(SQLiteDatabase db, CachePathItem item, long now) {
        ContentValues values = new ContentValues();
        values.put("pathid", Integer.parseInt(item.signId));
        values.put("lang", language);
        values.put("time", now);
        // The item must carry a signature; its name and label become the name and desc columns.
        values.put("name", item.signature.name);
        values.put("desc", item.signature.label);
        db.replace("langquery", null, values);
    }

    /**
     * The database with one reference taken for the caller, who gives it back with release; the
     * store keeps a reference of its own from the first use until close.
     */
    private SQLiteDatabase acquire() {
        synchronized (this) {
            // When openWritable returns null, no reference is added and the caller gets null, so
            // the next call tries to open again.
            if (database == null) {
                database = helper.openWritable();
            }
            if (database != null) {
                helper.addReference();
            }
            return database;
        }
    }

    private void release() {
        // Drops only the caller's reference; the store's own is dropped by close through
        // helper.release.
        helper.releaseReference();
    }
}
