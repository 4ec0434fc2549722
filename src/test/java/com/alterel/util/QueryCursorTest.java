/*
 * Writes a three-row privacy_new table to a SQLite file with the platform API under Robolectric,
 * closes it, and opens the same file through CleanerDatabase. One prepared QueryCursor is then
 * driven through the cycle a scan uses: bind, run, step, reset and rebind. Each test gets a new
 * file and database, and tearDown releases it.
 */
package com.alterel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * CleanerDatabase over a real SQLite file: prepared queries bind, run on moveToFirst, step, reset
 * and rebind as the scans use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryCursorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CleanerDatabase config;

    @Before
    public void setUp() throws Exception {
        File file = new File(tmp.getRoot(), "rules.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE privacy_new (_id INTEGER, tips TEXT, pkgname TEXT)");
        db.execSQL("INSERT INTO privacy_new VALUES (1, 'one', 'com.a')");
        db.execSQL("INSERT INTO privacy_new VALUES (2, 'two', 'com.a')");
        db.execSQL("INSERT INTO privacy_new VALUES (3, 'three', 'com.b')");
        // Closed before CleanerDatabase opens the same path, so the three rows are written by the
        // time it reads them.
        db.close();
        config = new CleanerDatabase(file.getPath());
    }

    @After
    public void tearDown() {
        config.release();
    }

    @Test
    public void bindsStepsResetsAndRebinds() {
        QueryCursor c = config.prepare("SELECT _id, tips FROM privacy_new WHERE pkgname=? ORDER BY _id");
        c.bindString(1, "com.a");
        // moveToFirst runs the bound query and gives 1 when there is a row. The two com.a rows
        // come back in _id order.
        assertEquals(1, c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals("one", c.getString(1));
        assertEquals(1, c.moveToNext());
        assertEquals("two", c.getString(1));
        // After the second com.a row nothing is left, so moveToNext gives 0.
        assertEquals(0, c.moveToNext());

        // reset and clearBindings come before the new bind so the same statement runs again for
        // com.b. query() then runs it and lands on its single row, _id 3.
        c.reset();
        c.clearBindings();
        c.bindString(1, "com.b");
        assertEquals(1, c.query());
        assertEquals(3, c.getInt(0));
        assertEquals(0, c.moveToNext());

        // closeCursor alone, without reset, is also expected to allow a rebind. com.none matches
        // no row, so moveToFirst gives 0.
        c.closeCursor();
        c.bindString(1, "com.none");
        assertEquals(0, c.moveToFirst());
        c.close();
    }

    @Test
    public void badSqlGivesNoCursor() {
        // A table that doesn't exist makes query() give null instead of throwing.
        assertNull(config.query("SELECT x FROM no_such_table"));
    }
}
