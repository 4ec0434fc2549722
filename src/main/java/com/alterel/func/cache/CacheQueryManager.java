package com.alterel.func.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alterel.rubbish.LocaleHelper;
import com.ixvatra.security.update.UpdateFileNames;
import com.ixvatra.security.update.UpdateManager2;

import java.io.File;

/**
 * Localised texts of the rule tables. Each rule table (cache1, cache2, syscache, ...) has a table
 * of the same name in the strings data file UpdateFileNames names for it, with columns srsid,
 * lang and one column per text field.
 */
public class CacheQueryManager {
    private static final CacheQueryManager sInstance = new CacheQueryManager();

    public static CacheQueryManager getInstance() {
        return sInstance;
    }

    /**
     * The text of field for row srsid of table in the current language, or raw when there is none.
     * A state, when given, is marked completed once the strings file was read.
     */
    public String queryPath(String table, String field, int srsid, String raw, CacheQueryState state) {
        String fileName = UpdateFileNames.getFileName(table);
        String path = fileName == null ? null : UpdateManager2.getInstance().getFilePath(fileName);
        if (path == null || !new File(path).isFile()) {
            return raw;
        }
        String text = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.rawQuery("SELECT " + field + " FROM " + table + " WHERE srsid=? AND lang=?",
                    new String[] { String.valueOf(srsid), LocaleHelper.getCurrentLocale() });
            try {
                if (c.moveToFirst()) {
                    text = c.getString(0);
                }
            } finally {
                c.close();
            }
            if (state != null) {
                state.setCompleted();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return TextUtils.isEmpty(text) ? raw : text;
    }
}
