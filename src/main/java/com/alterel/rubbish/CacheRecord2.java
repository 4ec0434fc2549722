package com.alterel.rubbish;

/**
 * Plain holder. flag defaults to false and receives isInvisibility when the full constructor is
 * used.
 */
public class CacheRecord2 {
    private int type;
    private String path;
    private String name;
    private boolean dir;
    private int count;
    private int flags;
    private boolean flag = false;

    public CacheRecord2() {
    }

    /**
     * Argument order is type, path, name, isDir, count, flags, isInvisibility. Only the last one
     * sets flag.
     */
    public CacheRecord2(int mType,String mPath, String mName, boolean isDir, int count, int flags, boolean isInvisibility) {
        this.type = mType;
    	this.path = mPath;
        this.name = mName;
        this.dir = isDir;
        this.count = count;
        this.flags = flags;
        this.flag = isInvisibility;
    }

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
    public void setFlag(boolean a) {
        this.flag = a;
    }
    
    public boolean isFlag() {
        return flag;
    }
}
