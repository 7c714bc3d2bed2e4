/*
 * Lists titles through a PagedListWrapper and passes every SeekListener call on to that list
 * controller. createListController builds the wrapper from the activity's view listener and the
 * list_container view. Each of the four setters casts listController to SeekListener and skips the
 * call while it is null.
 */
package com.lanbedex.android.moviesClub.activity;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.SeekListener;

/**
 * Lists movie titles in two sections, each with its own header.
 */
public class TwinMovieListActivity
extends MoviesListActivity
implements SeekListener
{
    @Override
    public final void setSeekPosition(final int position)
    {
        final SeekListener listener = (SeekListener) listController;
        if (listener != null)
        {
            listener.setSeekPosition(position);
        }
    }

    @Override
    public final void setSeekRange(final int range)
    {
        final SeekListener listener = (SeekListener) listController;
        if (listener != null)
        {
            listener.setSeekRange(range);
        }
    }

    @Override
    public final void setStatus(final String status)
    {
        final SeekListener listener = (SeekListener) listController;
        if (listener != null)
        {
            listener.setStatus(status);
        }
    }

    @Override
    public final void setDetail(final String detail)
    {
        final SeekListener listener = (SeekListener) listController;
        if (listener != null)
        {
            listener.setDetail(detail);
        }
    }

    @Override
    protected final MoviesListWrapper createListController()
    {
        // The view listener is cast to ListController, so it must be one for the wrapper to be
        // built.
        return new PagedListWrapper(this, (ListController) getViewListener(), findViewById(R.id.list_container));
    }
}
