/*
 * Group of result entries; ResidualScanner handles only groups of type 3.
 */
package com.alterel.cleancloud;

import java.util.Collection;

public class ResultGroup {

    public Collection items;

    public int type = 0;

    public int position = -1;
}
