/*
 * Builds a small tree in a temporary folder and checks FileSizeCalculator's size walk against it.
 * The three tests cover a depth limit, stopping when an IProgressCtrl says so, and the split of
 * collected sub-directories at a given depth. The TemporaryFolder rule makes a fresh folder for
 * each test, so setUp builds the same tree every time. In the size arrays, the tests read only
 * index 1 and index 2, and their expected numbers fit these reading as folder and file counts.
 */
package com.alterel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The size walk: the depth limit, the stop through IProgressCtrl, and the sub-directory collection
 * that feeds the empty-folder queue.
 */
public class FileSizeCalculatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The walk's start. root/empty stays empty, so the tests also include a folder with no entries
     * at all.
     */
    private File root;
    private File sub;
    private File deep;

    // root/a.txt (10 B), root/sub/b.bin (25 B), root/sub/deep/c.bin (7 B), root/empty/
    @Before
    public void setUp() throws IOException {
        root = tmp.newFolder("root");
        sub = new File(root, "sub");
        deep = new File(sub, "deep");
        // mkdirs creates sub and deep in one call. It has to come before the writes below, because
        // FileOutputStream needs the parent folder to exist.
        deep.mkdirs();
        new File(root, "empty").mkdir();
        write(new File(root, "a.txt"), 10);
        write(new File(sub, "b.bin"), 25);
        write(new File(deep, "c.bin"), 7);
    }

    /**
     * Writes n zero bytes, so the file's length is exactly n.
     */
    private static void write(File f, int n) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[n]);
        }
    }

    @Test
    public void depthLimitStopsBelowMaxDepth() {
        long[] sizes = new long[3];
        // Max depth 1, with null for the two other arguments. Read as folder and file counts, the
        // expected numbers are 3 (root, sub and empty) and 1 (a.txt), while b.bin and c.bin lie
        // below the limit.
        FileSizeCalculator.calcDirSize(root.getPath(), 1, null, sizes, null);
        // root and its children only: a.txt; sub and empty not entered
        assertEquals(3, sizes[1]);
        assertEquals(1, sizes[2]);
    }

    @Test
    public void stopsWhenControlSaysStop() {
        long[] sizes = new long[3];
        // This control says stop at its very first poll.
        FileSizeCalculator.calcSize(root, sizes, new IProgressCtrl() {
            public boolean isStop() {
                return true;
            }
        });
        // only the start itself is counted
        assertEquals(1, sizes[1]);
        assertEquals(0, sizes[2]);

        // A one-element array lets the anonymous class count its polls, since it can capture only
        // effectively final locals.
        final int[] polls = new int[1];
        long[] partial = new long[3];
        FileSizeCalculator.calculate(root, partial, new IProgressCtrl() {
            public boolean isStop() {
                // Answers false on the first two polls and true from the third. The walk is
                // expected to stop at that third poll and not poll again.
                return ++polls[0] > 2;
            }
        });
        assertEquals(3, polls[0]);
        // Which two entries get counted depends on the listing order of root, so only their sum is
        // checked. The -1 takes root itself out of the folder count.
        assertEquals(2, partial[1] + partial[2] - 1);
    }

    @Test
    public void collectSubDirsSplitsAtDepth() {
        LinkedList out = new LinkedList();
        LinkedList deeper = new LinkedList();
        // At depth 1, out gets sub and empty. Both lie at the limit, so deeper gets the same two.
        FileSizeCalculator.collectSubDirs(root.getPath(), 1, null, out, deeper);
        assertEquals(2, out.size());
        assertTrue(out.contains(sub.getPath()));
        assertEquals(out, deeper);

        out.clear();
        deeper.clear();
        // At depth 2, out also gets deep. Deep is the only folder found at depth 2, so it alone
        // goes to deeper.
        FileSizeCalculator.collectSubDirs(root.getPath(), 2, null, out, deeper);
        assertEquals(3, out.size());
        assertTrue(out.contains(deep.getPath()));
        assertEquals(1, deeper.size());
        assertEquals(deep.getPath(), deeper.get(0));
    }
}
