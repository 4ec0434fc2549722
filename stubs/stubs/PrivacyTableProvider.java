// Stand-in base for the device content providers the privacy scans read (SMS, call log, contacts, search suggestions): one in-memory SQLite table.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A content provider over one in-memory SQLite table with an _id key. Rows are added with
 * ContentResolver.insert; a subclass may let a URI name some rows by one column.
 */
public abstract class PrivacyTableProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** The table name and its columns besides _id, e.g. "address TEXT, date INTEGER". */
    protected abstract String table();

    protected abstract String columns();

    /** {column, value} when the URI names rows (e.g. content://sms/5), else null. */
    protected String[] rowFilter(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns() + ")");
        return true;
    }

    private String where(Uri uri, String selection) {
        String[] f = rowFilter(uri);
        if (f == null) {
            return selection;
        }
        return f[0] + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        String[] f = rowFilter(uri);
        if (f == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = f[1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No read permission is checked; the platform's SMS and contacts providers throw
        // SecurityException without it.
        return db.query(table(), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, where the platform's SMS and contacts providers return a MIME type.
        return null;
    }
}
