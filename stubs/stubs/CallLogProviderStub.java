// Stand-in for the device's call-log provider (authority "call_log"): calls in an in-memory table.
package stubs;

/**
 * Serves content://call_log/calls with the CallLog.Calls columns name, number, date, type and
 * duration.
 */
public class CallLogProviderStub extends PrivacyTableProvider {
    public static final String AUTHORITY = "call_log";

    @Override
    protected String table() {
        return "calls";
    }

    @Override
    protected String columns() {
        return "name TEXT, number TEXT, date INTEGER, type INTEGER, duration INTEGER";
    }
}
