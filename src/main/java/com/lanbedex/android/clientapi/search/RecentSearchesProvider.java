package com.lanbedex.android.clientapi.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * This provides access to the recent search queries. This is used for storing
 * and accessing recent queries.
 */
public class RecentSearchesProvider extends SearchRecentSuggestionsProvider {

    /**
     * Sets up the suggestions authority and the database mode.
     */
    public RecentSearchesProvider() {
        // Queries from SearchRecentSuggestions must use this same authority to land here. Only the
        // query text is stored.
        setupSuggestions("com.lanbedex.android.clientapi.search.Authority",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }
}
