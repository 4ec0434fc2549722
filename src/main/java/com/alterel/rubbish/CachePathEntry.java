/*
 * Mutable record of a cache path with its type, name, folder flag, count, flags and invisibility,
 * filled either by the seven-argument constructor or field by field through setters.
 */
package com.alterel.rubbish;

/**
 * Plain holder. invisible defaults to false and takes isInvisibility when the full constructor is
 * used.
 */
public class CachePathEntry {
    private int type;
    private String path;
    private String name;
    private boolean dir;
    private int count;
    private int flags;
    private boolean invisible = false;

    /**
     * Leaves every field at its Java default: 0, null and false.
     */
    public CachePathEntry() {
    }

    /**
     * Argument order is type, path, name, isDir, count, flags, isInvisibility. Only the last one
     * sets invisible.
     */
    public CachePathEntry(int mType,String mPath, String mName, boolean isDir, int count, int flags, boolean isInvisibility) {
        // Each argument goes to one field in order; nothing is checked.
        this.type = mType;
    	this.path = mPath;
        this.name = mName;
        this.dir = isDir;
        this.count = count;
        this.flags = flags;
        this.invisible = isInvisibility;
    }

    /**
     * The getters derive nothing; each returns its stored field as set.
     */
    public int getType() {    
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDir() {
        return dir;
    }

    public int getCount() {
        return count;
    }

    public int getFlags() {
        return flags;
    }
    
    /**
     * Setters accept any value, null paths and names included, and change only their own field.
     */
    public void setType(int a) {
        this.type = a;
    }
    
    public void setPath(String a) {
        this.path = a;
    }

    public void setName(String a) {
        this.name = a;
    }

    public void setDir(boolean a) {
        this.dir = a;
    }

    public void setCount(int a) {
        this.count = a;
    }

    public void setFlags(int a) {
        this.flags = a;
    }
    
    /**
     * Same field the constructor fills from isInvisibility.
     */
    public void setInvisible(boolean a) {
        this.invisible = a;
    }
    
    public boolean isInvisible() {
        return invisible;
    }
}
