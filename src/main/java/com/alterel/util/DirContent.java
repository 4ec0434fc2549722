/*
 * Holds one directory listing three ways: the full name list it inherits from NameList, plus
 * separate NameLists for the sub-directories and for the other entries. DirLister fills all three
 * in the order it listed them.
 */
package com.alterel.util;

import java.util.List;

/**
 * The listing of one directory: as a NameList it holds the names of all children; getDirs() and
 * getFiles() hold the names of the sub-directories and of the other children.
 */
public class DirContent extends NameList {
    private NameList dirs;
    private NameList files;

    public DirContent(List<String> all, List<String> dirs, List<String> files) {
        super(all);
        this.dirs = new NameList(dirs);
        this.files = new NameList(files);
    }

    public NameList getDirs() {
        return dirs;
    }

    public NameList getFiles() {
        return files;
    }

    /**
     * Releases the inherited names first and then drops both partial lists, so getDirs and
     * getFiles return null afterwards.
     */
    @Override
    public void release() {
        super.release();
        dirs = null;
        files = null;
    }
}
