/*
 * Defines the SQLite schema for locally cached cache-query data. It has package rows with
 * directory and file lists, path rules with clean and privacy types, per-language names and
 * descriptions, data versions and a version table. Helpers are kept per language in a static
 * SQLiteOpenHelperHolder: initialize hands it the application context, and getInstance fetches the
 * helper for a language.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.core.base.CleanCloudDbOpenHelper;
import com.alterel.cleancloud.core.base.SQLiteOpenHelperHolder;

public class KCacheQueryDbOpenHelper extends CleanCloudDbOpenHelper {
    /**
     * Schema version passed to the base helper with the language.
     */
    private static final int VERSION = 4;
    private static final SQLiteOpenHelperHolder REGISTRY = new SQLiteOpenHelperHolder(KCacheQueryDbOpenHelper.class);

    public KCacheQueryDbOpenHelper(Context context, String lang) {
        super(context, lang, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE if not exists pkgquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, pkgid INTEGER DEFAULT (0), "
                + "pkg TEXT, time LONG DEFAULT (0), dirs TEXT,redirs TEXT,files TEXT,refiles TEXT);");
        db.execSQL("CREATE TABLE if not exists pathquery (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pathid INTEGER DEFAULT (0), pathtype INTEGER DEFAULT (0), path TEXT, "
                + "cleantype INTEGER DEFAULT (0), cleantime INTEGER DEFAULT (0), cleanop INTEGER DEFAULT (0), "
                + "contenttype INTEGER DEFAULT (0), cmtype INTEGER DEFAULT (0), privacytype INTEGER DEFAULT (0), isneedcheck INTEGER DEFAULT (0) );");
        db.execSQL("CREATE TABLE if not exists langquery (_id  INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pathid INTEGER DEFAULT (0), lang CHAR(8), time LONG DEFAULT (0), name TEXT, desc TEXT );");
        db.execSQL("CREATE TABLE if not exists data_versions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT, version TEXT );");
        db.execSQL("CREATE TABLE if not exists version (major INTEGER PRIMARY KEY, minor INTEGER, build INTEGER, subcnt INTEGER )");
        // All tables use "if not exists", so running this again on an existing database leaves the
        // tables as they are before initIfNeeded runs.
        initIfNeeded(db);
    }

    @Override
    protected void initDatabase(SQLiteDatabase db) {
        // These unique indexes allow one row per package name, per pathid, per pathid and language
        // pair, and per data version name, so a plain insert with a duplicate key fails under
        // SQLite's constraint rules.
        db.execSQL("CREATE UNIQUE INDEX if not exists pkgindex on pkgquery(pkg);");
        db.execSQL("CREATE UNIQUE INDEX if not exists pathindex on pathquery(pathid);");
        // Example: a pathid may have one row for "en" and another for a different language, but
        // never two rows for "en".
        db.execSQL("CREATE UNIQUE INDEX if not exists langindex on langquery(pathid, lang);");
        // 数据版本索引
        db.execSQL("CREATE UNIQUE INDEX if not exists data_verindex on data_versions(name);");
    }

    public static boolean initialize(Context context) {
        // The application context is passed so the holder keeps no shorter-lived context.
        return REGISTRY.initialize(context.getApplicationContext());
    }

    public static KCacheQueryDbOpenHelper getInstance(String lang) {
        // The cast holds because REGISTRY is built for this class.
        return (KCacheQueryDbOpenHelper) REGISTRY.getSQLiteOpenHelper(lang);
    }
}
