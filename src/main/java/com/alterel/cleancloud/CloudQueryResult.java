/*
 * Answer to one database query; code starts at -1 and state at 0.
 */
package com.alterel.cleancloud;

public class CloudQueryResult {

    public int code = -1;

    public int state = 0;

    public ResultGroup groups;

    public String key;

    public String name;

    public Object extra;

    public boolean stale;

    public boolean timedOut;
}
