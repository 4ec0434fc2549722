/*
 * Reads every schema object name first and drops them afterwards, so the cursor is closed before
 * any DROP changes the catalog it walks.
 */
package com.alterel.cleancloud.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Drops every user table, index, view and trigger of a database, so onCreate can build it anew.
 */
public class DbSchemaHelper {

    public static void reset(SQLiteDatabase db) {
        ArrayList<String[]> objects = new ArrayList<String[]>();
        Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE name NOT LIKE ? AND name != ?",
                new String[] {"sqlite_%", "android_metadata"});
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[] {cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        // Names cannot be bound as parameters; they come from sqlite_master and are quoted.
        for (String[] object : objects) {
            // Doubling an embedded quote keeps a name such as a"b one identifier, and IF EXISTS
            // tolerates an object already gone, e.g. an index dropped together with its table.
            db.execSQL("DROP " + object[0] + " IF EXISTS \"" + object[1].replace("\"", "\"\"") + "\"");
        }
    }
}
