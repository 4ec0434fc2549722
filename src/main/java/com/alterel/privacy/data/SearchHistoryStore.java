/*
 * Builds the suggestions URI from a provider authority and either counts its rows or deletes them
 * all through the content resolver; the Play Store authority is a ready-made target for clearing.
 */
package com.alterel.privacy.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Counts and clears the recent searches an app keeps behind its search-suggestion provider, at
 * content://&lt;authority&gt;/suggestions (the table android.content.SearchRecentSuggestionsProvider
 * serves).
 */
public class SearchHistoryStore {
    /**
     * Authority of the Play Store's recent-search provider.
     */
    private static final String MARKET_AUTHORITY = "com.google.android.finsky.RecentSuggestionsProvider";

    private Context context;

    public SearchHistoryStore(Context context) {
        this.context = context;
    }

    private static Uri suggestionsUri(String authority) {
        return Uri.parse("content://" + authority + "/suggestions");
    }

    /**
     * Number of saved searches; 0 when the provider gives no cursor. Throws what the provider
     * throws, e.g. SecurityException.
     */
    public int queryCount(String authority) {
        Cursor cursor = this.context.getContentResolver().query(suggestionsUri(authority), null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void clearHistory(String authority) {
        // A null selection deletes every row; the deleted count is discarded, and provider
        // exceptions reach the caller as in queryCount.
        this.context.getContentResolver().delete(suggestionsUri(authority), null, null);
    }

    public void clearMarketHistory() {
        clearHistory(MARKET_AUTHORITY);
    }
}
