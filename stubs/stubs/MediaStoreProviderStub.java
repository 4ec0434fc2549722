// Stand-in for the device's MediaStore provider (authority "media"): the files table of external storage.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Answers queries on content://media/external/file from a files table (_id, _data, parent,
 * format, _size) rebuilt from external storage before each query: a folder has format 12289 and
 * every row names its folder's _id as parent (0 under the storage root), as the platform's table
 * does. Selections run as SQL on that table.
 */
public class MediaStoreProviderStub extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, parent INTEGER, format INTEGER, _size INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any URI reads this one files table, rebuilt from storage each time; the platform's
        // MediaStore routes URIs to separate tables.
        db.delete("files", null, null);
        index(Environment.getExternalStorageDirectory(), 0);
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    private void index(File dir, long parent) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            ContentValues row = new ContentValues();
            row.put("_data", f.getAbsolutePath());
            row.put("parent", parent);
            row.put("format", f.isDirectory() ? 12289 : 0);
            row.put("_size", f.length());
            long id = db.insert("files", null, row);
            if (f.isDirectory()) {
                index(f, id);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are ignored here; the platform's MediaStore stores them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
