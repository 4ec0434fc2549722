/*
 * Display data of a rule; name and label default to empty strings.
 */
package com.alterel.cleancloud;

public class RuleInfo implements Cloneable {

    public String name = "";

    public String label = "";

    public boolean isSystem = false;

    public boolean isEnabled;
}
