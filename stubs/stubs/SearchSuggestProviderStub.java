// Stand-in for an app's search-suggestion provider (any authority): its recent searches in an in-memory table.
package stubs;

/**
 * Serves content://&lt;authority&gt;/suggestions with the columns of
 * android.content.SearchRecentSuggestionsProvider: display1, query, date.
 */
public class SearchSuggestProviderStub extends PrivacyTableProvider {
    @Override
    protected String table() {
        return "suggestions";
    }

    @Override
    protected String columns() {
        return "display1 TEXT, query TEXT, date INTEGER";
    }
}
