/*
 * Finds cache junk for one installed package at a time using two tables of a cache rules database,
 * and builds an AppCacheJunkInfo for each rule whose path exists on external storage. startScan
 * must run first: it acquires the database and prepares the statements, and each later query binds
 * a package value, steps through rows, then resets the statement for reuse. scanPackage runs the
 * cache1 query with an encoded package key, then the cache2 query with the raw package name, and
 * appends both results to one list that stays null when nothing matches. cache2 rows carry a
 * slash-separated sub-path of regexes that walkPaths expands against the file system. stop closes
 * the statements and releases the database; it and scanPackage are both synchronized, so they do
 * not overlap.
 */
package com.alterel.rubbish;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.common.DatabaseState;
import com.alterel.filter.FilterManager;
import com.alterel.util.CleanerDatabase;
import com.alterel.util.FileHelper;
import com.alterel.util.NameList;
import com.alterel.util.FileSizeCalculator;
import com.alterel.util.KeyEncoder;
import com.alterel.util.PathTranslator;
import com.alterel.util.QueryCursor;
import com.drarivik.cleaner.bean.AppCacheJunkInfo;
import com.drarivik.cleaner.db.CacheDbManager;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageCacheScanner {
    private CleanerDatabase database = null;
    private String externalDir = null;
    private Context context = null;
    ScanControl stopChecker = null;
    private CacheDbManager dbManager = null;
    /**
     * Prepared statements stay null until startScan fully succeeds; while null, the query methods
     * return their input unchanged, so scanPackage returns null.
     */
    private QueryCursor cache1Cursor = null;
    private QueryCursor cache2Cursor = null;
    private QueryCursor pkgCursor = null;
    /**
     * Only cache1 paths go through this translator; cache2 paths are used as stored.
     */
    private PathTranslator pathMapper = PathTranslator.getInstance();
    private List typeIds = null;
    private boolean mStarted = false;

    public void startScan(final ScanControl stop, int params) {
        loadTypeIds();
        externalDir = Environment.getExternalStorageDirectory().toString();
        context = MoSecurityApplication.getInstance().getApplicationContext();
        stopChecker = stop;

        // When the database is not available, nothing is prepared and every later scanPackage call
        // finds null cursors.
        if (DatabaseState.isAvailable(false)) {
            dbManager = CacheDbManager.getInstance();
            if (dbManager != null) {
                database = dbManager.acquireDatabase();
                // The manager is cleared when no database is acquired, so stop will not try to
                // release anything.
                if (database == null) {
                    dbManager = null;
                    return;
                }

                String sqlCache1 = " SELECT cache1_t_itemname.val, cache1_t_filepath.val, cache1_t_alertinfo.val, srsid, cache1._id, cache1_t_desc.val, isdeletedir, contenttype FROM cache1"
                        + " LEFT  JOIN cache1_t_itemname ON cache1.itemname=cache1_t_itemname._id"
                        + " LEFT  JOIN cache1_t_alertinfo ON cache1.alertinfo=cache1_t_alertinfo._id"
                        + " LEFT  JOIN cache1_t_desc ON cache1.desc=cache1_t_desc._id"
                        + " LEFT  JOIN cache1_t_filepath ON cache1.filepath=cache1_t_filepath._id"
                        + " WHERE pkgname IN ( SELECT cache1_t_pkgname._id FROM cache1_t_pkgname WHERE cache1_t_pkgname.val=?)";

                String sqlCache2 = " SELECT itemname, filepath, subpath, alertinfo, srsid, _id, desc, isdeletedir, contenttype FROM cache2 "
                        + "WHERE pkgname=?";

                StringBuilder sql;
                String cache1Filter = "";
                String cache2Filter = "";

                // Bit 0x10 clear keeps only items with an alert; otherwise bit 0x20 clear keeps only items without one
                if ((params & 0x10) == 0) {
                    cache1Filter = " AND alertinfo!=0";
                    cache2Filter = " AND alertinfo!=''";
                } else if ((params & 0x20) == 0) {
                    cache1Filter = " AND alertinfo=0";
                    cache2Filter = " AND alertinfo=''";
                }

                QueryCursor cache1Query = database.prepare((sqlCache1 + cache1Filter).trim());
                // Each failed prepare closes the statements already prepared and releases the
                // database, leaving every field null so the scanner does nothing.
                if (cache1Query == null) {
                    dbManager.releaseDatabase(database);
                    dbManager = null;
                    database = null;
                    return;
                }

                QueryCursor cache2Query = database.prepare((sqlCache2 + cache2Filter).trim());
                if (cache2Query == null) {
                    cache1Query.close();
                    dbManager.releaseDatabase(database);
                    dbManager = null;
                    database = null;
                    return;
                }

                // Selects a package value from cache1_t_pkgname that matches the bound value and
                // whose id also appears in the cachew table.
                sql = new StringBuilder(" SELECT ");
                sql.append("cache1_t_pkgname").append('.').append("val");
                sql.append(" FROM ").append("cache1_t_pkgname");
                sql.append(" WHERE ").append("cache1_t_pkgname").append('.').append("_id");
                sql.append(" IN ").append('(').append(" SELECT ").append("pkgname");
                sql.append(" FROM ").append("cachew").append(')');
                sql.append(" AND ").append("cache1_t_pkgname").append('.').append("val").append("=?");

                QueryCursor pkgQuery = database.prepare(sql.toString().trim());
                if (pkgQuery == null) {
                    cache2Query.close();
                    cache1Query.close();
                    dbManager.releaseDatabase(database);
                    dbManager = null;
                    database = null;
                    return;
                }

                // The cursors are published only after all three prepares succeed, so a partial
                // failure never leaves one statement usable without the others.
                cache2Cursor = cache2Query;
                cache1Cursor = cache1Query;
                pkgCursor = pkgQuery;
            }
        }
    }

    public synchronized void stop() {
        // Later stop checks then see no control, but the cursors are closed as well, so queries
        // return at once.
        stopChecker = null;
        if (pkgCursor != null) {
            pkgCursor.close();
            pkgCursor = null;
        }
        if (cache2Cursor != null) {
            cache2Cursor.close();
            cache2Cursor = null;
        }
        if (cache1Cursor != null) {
            cache1Cursor.close();
            cache1Cursor = null;
        }
        if (dbManager != null) {
            // Releases the database only while a manager is held; database is cleared in either
            // case.
            dbManager.releaseDatabase(database);
            dbManager = null;
        }
        database = null;
    }


    public synchronized ArrayList scanPackage(PackageInfo pkgInfo) {
        ArrayList res = null;
        // cache1 is matched by the KeyEncoder form of the package name, while queryCache2 binds
        // the raw name.
        String key = KeyEncoder.encode(pkgInfo.applicationInfo.packageName);
        res = queryCache1(res, pkgInfo, key);
        res = queryCache2(res, pkgInfo);
        return res;
    }

    private ArrayList queryCache1(ArrayList res, PackageInfo info, String pkgname) {
        if (info == null) return res;

        // Both a prepared statement and the external storage root are required; without them the
        // list passes through untouched.
        if (cache1Cursor != null && externalDir != null) {
            if (stopChecker != null && stopChecker.isStopped()) {
                return res;
            }
            if (pkgname == null || TextUtils.isEmpty(pkgname)) {
                return res;
            }

            try {
                if (stopChecker != null && stopChecker.isStopped()) {
                    return res;
                }

                // Binds the single ? placeholder of the cache1 query; moveToFirst and moveToNext
                // signal an available row by returning 1.
                cache1Cursor.bindString(1, pkgname);
                if (1 == cache1Cursor.moveToFirst()) {
                    AppCacheJunkInfo item = null;
                    String srsid = null;
                    String transPath = null;
                    File cacheFile = null;
                    do {
                        if (stopChecker != null && stopChecker.isStopped()) {
                            return res;
                        }
                        // The column read here is cache1._id, the fifth selected column, which is
                        // checked against the filter manager's cache1 entries.
                        srsid = cache1Cursor.getString(4);
                        if (!FilterManager.getInstance().isFiltered("cache1", srsid)) {
                            transPath = cache1Cursor.getString(1);
                            transPath = pathMapper.translate(transPath);
                            // continue in a do-while still evaluates moveToNext, so skipped rows
                            // do not stall the loop.
                            if (TextUtils.isEmpty(transPath)) continue;

                            // The path is joined by plain string concatenation of the external
                            // root and the translated path.
                            cacheFile = new File(externalDir + transPath);
                            if (cacheFile.exists()) {
                                try {
                                    // If resolving fails, the unresolved file is kept and used.
                                    cacheFile = FileHelper.resolveFile(cacheFile);
                                } catch (IOException ex) {
                                }

                                // Column mapping: item name 0, alert 2, srsid 3 as source id, row
                                // id 4 as category id, desc 5 as summary, isdeletedir 6 as rank,
                                // contenttype 7 as cache type.
                                item = buildItem(cacheFile, info, cache1Cursor.getString(0), cache1Cursor.getString(2), "cache1",
                                        cache1Cursor.getInt(3), cache1Cursor.getInt(4), cache1Cursor.getString(5), cache1Cursor.getInt(6), cache1Cursor.getInt(7));
                                if (item != null) {
                                    if (res == null) {
                                        res = new ArrayList();
                                    }
                                    res.add(item);
                                }
                            }
                        }
                    } while (1 == cache1Cursor.moveToNext());
                }
            } finally {
                try {
                    // The finally block runs on every early return as well, so the statement is
                    // always reset and unbound before the next package; failures here are printed,
                    // not thrown.
                    cache1Cursor.reset();
                    cache1Cursor.clearBindings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }

    private ArrayList queryCache2(ArrayList res, PackageInfo info) {
        ArrayList list = res;
        if (info == null) return list;

        if (cache2Cursor != null && externalDir != null) {
            if (stopChecker != null && stopChecker.isStopped()) {
                return list;
            }
            // Requires a non-empty raw package name, since that name is bound directly to the
            // cache2 query.
            if (info.applicationInfo == null || info.applicationInfo.packageName == null
                    || TextUtils.isEmpty(info.applicationInfo.packageName)) {
                return list;
            }

            try {
                if (stopChecker != null && stopChecker.isStopped()) {
                    return list;
                }

                cache2Cursor.bindString(1, info.applicationInfo.packageName);
                if (1 == cache2Cursor.moveToFirst()) {
                    ArrayList checkRes = null;
                    String srsid = null;
                    String transPath = null;
                    File cacheFile = null;
                    do {
                        if (stopChecker != null && stopChecker.isStopped()) {
                            return list;
                        }
                        // Column 5 is the cache2 _id, which is checked against the filter
                        // manager's cache2 entries.
                        srsid = cache2Cursor.getString(5);
                        if (!FilterManager.getInstance().isFiltered("cache2", srsid)) {
                            transPath = cache2Cursor.getString(1);
                            if (TextUtils.isEmpty(transPath)) continue;

                            cacheFile = new File(externalDir + transPath);
                            if (cacheFile.exists()) {
                                try {
                                    cacheFile = FileHelper.resolveFile(cacheFile);
                                } catch (IOException ex) {
                                }
                                // Expands the subpath column under the existing base folder;
                                // checkRes stays null when nothing matches.
                                checkRes = findFiles(cacheFile, cache2Cursor.getString(2));
                                if (checkRes != null) {
                                    if (stopChecker != null && stopChecker.isStopped()) {
                                        return list;
                                    }

                                    for (int i = 0; i < checkRes.size(); ++i) {
                                        File f = (File) checkRes.get(i);
                                        // Each matching file becomes its own item that shares the
                                        // row's metadata: alert 3, srsid 4, row id 5, desc 6,
                                        // isdeletedir 7, contenttype 8.
                                        AppCacheJunkInfo item = buildItem(f, info, cache2Cursor.getString(0),
                                                cache2Cursor.getString(3), "cache2", cache2Cursor.getInt(4),
                                                cache2Cursor.getInt(5), cache2Cursor.getString(6), cache2Cursor.getInt(7), cache2Cursor.getInt(8));
                                        if (item != null) {
                                            if (list == null) {
                                                list = new ArrayList();
                                            }
                                            list.add(item);
                                        }
                                        if (stopChecker != null && stopChecker.isStopped()) {
                                            // The break leaves only the file loop; the row loop
                                            // checks stop again on its next pass.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } while (1 == cache2Cursor.moveToNext());
                }
            } finally {
                try {
                    // Same reset as in queryCache1, so the cache2 statement is ready for the next
                    // package.
                    cache2Cursor.reset();
                    cache2Cursor.clearBindings();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * The item is visible only when it has no alert text. File count is always 2. table becomes
     * the category code, 1 for cache1 and 2 for cache2.
     */
    private AppCacheJunkInfo buildItem(File cacheFile, PackageInfo info, String itemName,
            String alertDesc, String table, int srsid, int categoryId, String summary, int rank, int cacheType) {
        AppCacheJunkInfo item = new AppCacheJunkInfo();
        item.setAppInfo(info.applicationInfo);
        item.setItemName(itemName);
        item.setVisible(TextUtils.isEmpty(alertDesc));
        item.setLabel(cacheFile.getPath());
        item.setFileCount(2);
        item.setAlertInfo(alertDesc);
        item.setDescription(summary);
        item.setCategories(cacheTypeCode(table), categoryId);
        item.setSourceId(srsid);
        item.setRank(rank);
        return item;
    }

    private ArrayList findFiles(File cacheFile, String path) {
        ArrayList res = null;
        if (!TextUtils.isEmpty(path)) {
            // split drops trailing empty strings, and the walk starts at index 1 so the first
            // segment is skipped. For example, "/tmp/.*\.log" gives "", "tmp", ".*\.log". A value
            // with no slash yields a single segment and returns null.
            String[] names = path.split("/");
            if (names != null && names.length > 1) {
                res = walkPaths(cacheFile, names, 1);
            }
        }
        return res;
    }

    // Each path segment is a regex matched against the entries of one directory level
    private ArrayList walkPaths(File root, String[] names, int nameIndex) {
        assert names != null;
        assert nameIndex < names.length;

        ArrayList res = null;
        ArrayList paths = new ArrayList();
        // Lists only the entries of root whose names fully match the current segment's regex.
        NameList fsc = FileSizeCalculator.listNames(root.getPath(), new PatternNameFilter(this, names[nameIndex]));
        try {
            if (fsc != null && fsc.size() != 0) {
                if (stopChecker != null && stopChecker.isStopped()) {
                    return res;
                }

                // At an inner level each match is descended into with the next segment; at the
                // last level the matches themselves are collected as files.
                if (names.length > (nameIndex + 1)) {
                    int count = fsc.size();
                    for (int i = 0; i < count; ++i) {
                        String name = fsc.get(i);
                        List r = walkPaths(new File(root, name), names, nameIndex + 1);
                        if (r != null) {
                            if (!r.isEmpty()) {
                                paths.addAll(r);
                            }
                        }
                        // Each name slot is cleared once it has been used.
                        fsc.set(i, null);
                    }
                } else {
                    int count = fsc.size();
                    for (int i = 0; i < count; ++i) {
                        File f = new File(root, fsc.get(i));
                        paths.add(f);
                        fsc.set(i, null);
                    }
                }

                if (!paths.isEmpty()) {
                    // Returns null, not an empty list, when no level yields a match, including
                    // after a stop; the finally block still releases the listing.
                    res = paths;
                }
            }
        } finally {
            if (fsc != null) {
                fsc.release();
            }
        }

        return res;
    }

    private byte cacheTypeCode(String table) {
        byte res = 0;
        // Any other table name, or null, gives category code 0.
        if (table != null) {
            if (table.equals("cache1")) {
                res = 1;
            } else if (table.equals("cache2")) {
                res = 2;
            }
        }
        return res;
    }
    
    private void loadTypeIds() {
    	// Fills typeIds with a fixed list of integer ids; it is rebuilt on every startScan call.
    	typeIds = Arrays.asList(new Integer[]
    			{355, 3, 4, 1860, 305, 308, 307, 819, 1619, 297, 296, 1718, 1676, 1677, 1886,
    			987, 312, 1716, 295, 815, 29, 398, 322, 31, 1077, 1678, 372, 12, 363, 489, 1702, 439, 1560, 1814, 934,
    			548, 544, 304, 441, 290, 291, 938, 1866, 817, 1527, 1547, 770, 501, 293, 259, 1735, 1464, 1469, 409,
    			1692, 1691, 1356, 213, 1463, 1537, 2, 6, 9, 10, 11, 12, 16, 21}
    	);
    }
}
