/*
 * Mutable fields are filled by the caller, and toReportData joins them into one line in a fixed
 * key order.
 */
package com.alterel.cleancloud.core.report;

/**
 * One failed network query, reported as "k=v&..." through CleanCloudEnvironment.setValue.
 */
public class QueryFailureRecord {
    public int queryType;
    public boolean enabled;
    public boolean requestSucceeded;
    public int networkType;
    public int errorType;
    public int responseCode;
    public int requestSize;
    public String errorMessage;

    public String toReportData() {
        // Booleans become 1 or 0, and errorMessage is appended last, as it is, through string
        // concatenation.
        return "querytype=" + queryType
                + "&enabled=" + (enabled ? 1 : 0)
                + "&succeeded=" + (requestSucceeded ? 1 : 0)
                + "&networktype=" + networkType
                + "&errortype=" + errorType
                + "&responsecode=" + responseCode
                + "&requestsize=" + requestSize
                + "&errormsg=" + errorMessage;
    }
}
