/*
 * Looks up a localised rule text. It opens the strings file for the table, selects one field for a
 * row id in the current locale, and falls back to the raw value at every point of failure.
 */
package com.alterel.func.cache;

import android.text.TextUtils;

import com.alterel.rubbish.LocaleHelper;
import com.alterel.util.CleanerDatabase;
import com.alterel.util.QueryCursor;
import com.ixvatra.security.update.UpdateFileNames;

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
    public String queryText(String table, String field, int srsid, String raw, CacheQueryState state) {
        String fileName = UpdateFileNames.getFileName(table);
        // With no file name or no database, no lookup happens: raw comes back and state is not
        // marked.
        CleanerDatabase db = fileName == null ? null : CleanerDatabase.open(fileName);
        if (db == null) {
            return raw;
        }
        String text = null;
        try {
            QueryCursor c = db.prepare("SELECT " + field + " FROM " + table + " WHERE srsid=? AND lang=?");
            if (c != null) {
                c.bindString(1, String.valueOf(srsid));
                c.bindString(2, LocaleHelper.getCurrentLocale());
                // moveToFirst returns 1 when a row exists; with no row, text stays null.
                if (c.moveToFirst() == 1) {
                    text = c.getString(0);
                }
                c.close();
                // state is marked even when no row matched, because the file itself was read.
                if (state != null) {
                    state.setCompleted();
                }
            }
        } finally {
            // Released in finally, so an exception during the query still frees the database.
            db.release();
        }
        // An empty string stored in the table also falls back to raw.
        return TextUtils.isEmpty(text) ? raw : text;
    }
}
