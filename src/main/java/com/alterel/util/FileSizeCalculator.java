/*
 * Adds up bytes, folder counts and file counts over a directory tree, and lists sub-directories or
 * filtered names for the scans. calculate, calcSize and computeSize all reach walk with no depth
 * limit and no filter, while calcDirSize adds both. walk keeps an explicit stack of directories
 * with a parallel stack of depths, so deep trees need no recursion. collectSubDirs uses the same
 * pair of lists as a queue, going level by level. Both poll the stop control once per entry and
 * leave the arrays and lists holding what was gathered so far.
 */
package com.alterel.util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Size walk over a file or directory tree, and the directory listings the scans use.
 * <p>
 * Every size form adds to a long[3]: [0] bytes, [1] folders, [2] files. The start itself is
 * counted (a directory as a folder, anything else as a file), and each directory adds its own
 * length to the bytes, so a tree of empty folders still has a size. The walk polls the
 * IProgressCtrl (null = never stop) before each entry and returns with the counts so far once it
 * answers true.
 */
public class FileSizeCalculator {

    /**
     * Integer.MAX_VALUE as maxDepth means depth + 1 never reaches the limit in practice, so every
     * directory found is entered.
     */
    public static void calculate(File file, long[] sizes, IProgressCtrl ctrl) {
        walk(file, Integer.MAX_VALUE, ctrl, sizes, null);
    }

    /** The same walk as calculate. */
    public static void calcSize(File file, long[] sizes, IProgressCtrl ctrl) {
        calculate(file, sizes, ctrl);
    }

    /** The same walk as calculate, from a path. */
    public static void computeSize(String path, long[] sizes, IProgressCtrl ctrl) {
        calculate(new File(path), sizes, ctrl);
    }

    /**
     * Walks at most maxDepth levels below path. When filter is given, only the entries it accepts
     * are counted and entered.
     */
    public static void calcDirSize(String path, int maxDepth, IProgressCtrl ctrl, long[] sizes, INameFilter filter) {
        walk(new File(path), maxDepth, ctrl, sizes, filter);
    }

    /**
     * The start is counted before the loop and sits at depth 0. A child is counted whenever it is
     * listed, but entered only while its depth (parent depth + 1) is below maxDepth. With maxDepth
     * 1, the children of start are counted and none are entered. maxDepth 0 or less behaves the
     * same way, since 0 + 1 < 0 is false.
     */
    private static void walk(File start, int maxDepth, IProgressCtrl ctrl, long[] sizes, INameFilter filter) {
        // A missing start adds nothing, and a plain file adds its length and one file.
        if (!start.isDirectory()) {
            if (start.exists()) {
                sizes[0] += start.length();
                sizes[2]++;
            }
            return;
        }
        sizes[0] += start.length();
        sizes[1]++;

        // pending and depths are always pushed and popped together, so the same position pairs a
        // directory with its depth.
        LinkedList<File> pending = new LinkedList<File>();
        LinkedList<Integer> depths = new LinkedList<Integer>();
        pending.add(start);
        depths.add(0);
        while (!pending.isEmpty()) {
            // removeLast makes the walk depth-first; the order does not change the totals.
            File dir = pending.removeLast();
            int depth = depths.removeLast();
            String[] names = dir.list();
            // An unreadable directory is still counted, by its parent or as the start, but adds no
            // children.
            if (names == null) {
                continue;
            }
            for (String name : names) {
                // Polled before every entry, so a stop leaves sizes with only the entries counted
                // so far, and the directories still pending are dropped.
                if (ctrl != null && ctrl.isStop()) {
                    return;
                }
                // A rejected directory is neither counted nor entered, so its whole subtree is
                // skipped.
                if (filter != null && !filter.accept(dir.getPath(), name)) {
                    continue;
                }
                File f = new File(dir, name);
                sizes[0] += f.length();
                if (f.isDirectory()) {
                    sizes[1]++;
                    if (depth + 1 < maxDepth) {
                        pending.add(f);
                        depths.add(depth + 1);
                    }
                } else {
                    sizes[2]++;
                }
            }
        }
    }

    /**
     * Adds the paths of the sub-directories of path, down to depth levels, to out. Those at level
     * depth are not entered; they are also added to deeper, for the caller to continue from.
     */
    public static void collectSubDirs(String path, int depth, IProgressCtrl ctrl, LinkedList out, LinkedList deeper) {
        // removeFirst makes this breadth-first. Example with depth 2: level-1 folders go to out
        // and are entered. Level-2 folders go to out and to deeper, and are not entered. A depth
        // of 0 or less acts like 1, because 1 < 0 is false.
        LinkedList<File> pending = new LinkedList<File>();
        LinkedList<Integer> levels = new LinkedList<Integer>();
        pending.add(new File(path));
        levels.add(0);
        while (!pending.isEmpty()) {
            File dir = pending.removeFirst();
            // level is the depth of dir's children, so the children of the start path are level 1.
            int level = levels.removeFirst() + 1;
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (ctrl != null && ctrl.isStop()) {
                    return;
                }
                // Files are skipped, so only directory paths ever reach out and deeper.
                if (!child.isDirectory()) {
                    continue;
                }
                out.add(child.getPath());
                if (level < depth) {
                    pending.add(child);
                    levels.add(level);
                } else {
                    deeper.add(child.getPath());
                }
            }
        }
    }

    /**
     * @return the names of the sub-directories of dir, or null when dir cannot be listed
     */
    public static NameList listDirNames(String dir) {
        // Lists through DirLister, so every child is checked with isDirectory and only the
        // directory half is kept.
        DirContent content = DirLister.listDir(dir);
        return content == null ? null : content.getDirs();
    }

    /**
     * @return the children of dir, or null when dir cannot be listed
     */
    public static File[] listFiles(String dir) {
        return new File(dir).listFiles();
    }

    /**
     * @return the names in dir that filter accepts, or null when dir cannot be listed
     */
    public static NameList listNames(String dir, INameFilter filter) {
        // filter receives dir exactly as passed, and unlike in calcDirSize it must not be null
        // here.
        String[] all = new File(dir).list();
        if (all == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (String name : all) {
            if (filter.accept(dir, name)) {
                names.add(name);
            }
        }
        return new NameList(names);
    }
}
