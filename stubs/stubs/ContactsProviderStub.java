// Stand-in for the device's contacts provider (authority "com.android.contacts"): phone numbers in an in-memory table.
package stubs;

/**
 * Serves the phone rows of ContactsContract.CommonDataKinds.Phone.CONTENT_URI with the columns
 * data1 (the number) and display_name.
 */
public class ContactsProviderStub extends PrivacyTableProvider {
    /**
     * Just two columns; the platform's phone rows have many.
     */
    public static final String AUTHORITY = "com.android.contacts";

    @Override
    protected String table() {
        return "phones";
    }

    @Override
    protected String columns() {
        return "data1 TEXT, display_name TEXT";
    }
}
