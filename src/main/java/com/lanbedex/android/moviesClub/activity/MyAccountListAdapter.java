/*
 * Uses the plain movie row for every position except 0, which is inflated from the account info
 * layout. Reporting row 0 as its own view type keeps the list from recycling that row into other
 * positions, or other rows into it.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.ViewGroup;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.android.moviesClub.view.MoviesListRow;

/**
 * The adapter of My Account page.
 */
final class MyAccountListAdapter
extends MoviesListAdapter
{
    private DefaultListWrapper owner;

    MyAccountListAdapter(DefaultListWrapper owner, MoviesActivity activity) {
        super(owner, activity);
        this.owner = owner;
    }

    @Override
    protected final MoviesListRow createRow(int position, ViewGroup parent)
    {
        // createRow runs only when no recycled view is passed in, so the layout chosen here holds
        // for the row's whole life.
        if (position == 0)
        {
            // The first row shows the account info.
            return (MoviesListRow) inflater.inflate(R.layout.my_account_info_row, parent, false);
        }
        else
        {
            return super.createRow(position, parent);
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        return position == 0 ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }
}
