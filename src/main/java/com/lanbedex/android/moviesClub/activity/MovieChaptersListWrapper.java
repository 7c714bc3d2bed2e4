/*
 * Drives the chapters list: its rows come from ChaptersAdapter, and a row click becomes a
 * selectItem call on the listener carrying the chapter's index rather than the raw list position.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lanbedex.app.base.view.ListController;

/**
 * The list wrapper of movie chapters page.
*/
final class MovieChaptersListWrapper
extends MoviesListWrapper
{
    /**
     * Kept apart from the main activity, which goes to the base class; the shown code only stores
     * it.
     */
    final MovieChaptersActivity chaptersActivity;

    public MovieChaptersListWrapper(
        MovieChaptersActivity activity,
        MoviesActivity mainActivity, ListController listener,
        View view
    )
    {
        super(mainActivity, listener, view);
        this.chaptersActivity = activity;
    }

    @Override
    protected final MoviesListAdapter createAdapter(MoviesActivity activity)
    {
        // Chapter rows are built by ChaptersAdapter.
        return new ChaptersAdapter(this, activity);
    }

    /**
     * Handles a click on the regular item in list.
     */
    @Override
    public final void onItemClick(final AdapterView parent, final View view,
                    final int position, final long id)
    {
        // The first row is not an item; shift the index past it.
        final int itemIndex = position - 1;
        // Example: list position 3 gives index 2, while position 0 gives -1 and is dropped. Any
        // click is also dropped when no listener is set.
        if (listener != null && itemIndex >= 0)
        {
            // Position 0 is ignored, and list position 1 selects item index 0.
            listener.selectItem(this, 2, itemIndex);
        }
    }
}
