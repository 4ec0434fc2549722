/*
 * One result entry; ResidualScanner processes only the selected entries.
 */
package com.alterel.cleancloud;

public class ResultEntry {

    public String path;

    public boolean selected;

    public String label;

    public ScanResultItem item;

    public int index;
}
