// Stand-in for the device's SMS provider (authority "sms"): messages in an in-memory table.
package stubs;

import android.net.Uri;

import java.util.List;

/**
 * Serves content://sms/ (columns thread_id, address, body, date, type); content://sms/&lt;id&gt;
 * names one message and content://sms/conversations/&lt;thread&gt; one conversation.
 */
public class SmsProviderStub extends PrivacyTableProvider {
    public static final String AUTHORITY = "sms";

    @Override
    protected String table() {
        return "sms";
    }

    @Override
    protected String columns() {
        return "thread_id INTEGER, address TEXT, body TEXT, date INTEGER, type INTEGER";
    }

    @Override
    protected String[] rowFilter(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1) {
            return new String[] { "_id", path.get(0) };
        }
        if (path.size() == 2 && path.get(0).equals("conversations")) {
            return new String[] { "thread_id", path.get(1) };
        }
        return null;
    }
}
