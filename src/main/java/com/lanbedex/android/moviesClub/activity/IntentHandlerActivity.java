/*
 * Reads the launching intent's action and hands its payload to the app. VIEW_MOVIE with a movie_id
 * calls showMovieById, and VIEW_FOLDER with a folder_id calls showFolder with a null second
 * argument. A search action first saves the query to the recent-suggestions store and then calls
 * showSearch.
 */
package com.lanbedex.android.moviesClub.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.lanbedex.android.clientapi.activity.BaseActivity;
import com.lanbedex.club.text.MoviesAppBase;

/**
 * Has no UI. It forwards a movie or folder id or a search query from the intent and closes.
 */
public class IntentHandlerActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null)
        {
            String action = intent.getAction();

            if ("com.lanbedex.android.moviesClub.VIEW_MOVIE".equals(action))
            {
                String id = intent.getStringExtra("movie_id");

                // A missing extra is ignored, as is any action not matched here.
                if (id != null)
                {
                    MoviesAppBase.getInstance2().showMovieById(id);
                }
            }
            else if ("com.lanbedex.android.moviesClub.VIEW_FOLDER".equals(action))
            {
                String id = intent.getStringExtra("folder_id");

                if (id != null)
                {
                    MoviesAppBase.getInstance2().showFolder(id, null);
                }
            }
            else if (Intent.ACTION_SEARCH.equals(action))
            {
                String query = intent.getStringExtra(SearchManager.QUERY);

                if (query != null)
                {
                    // The query is recorded in recent suggestions under this authority before the
                    // search screen is shown.
                    new SearchRecentSuggestions(this, "com.lanbedex.android.clientapi.search.Authority",
                            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
                    MoviesAppBase.getInstance2().showSearch(query);
                }
            }
        }

        // finish runs on every path, including a null intent or an unknown action.
        finish();
    }
}
