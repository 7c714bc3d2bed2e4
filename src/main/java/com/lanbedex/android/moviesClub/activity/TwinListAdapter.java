package com.lanbedex.android.moviesClub.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;

/**
 * The adapter of a list with two sections, each under its own header.
 */
final class TwinListAdapter
extends MoviesListAdapter
{
    private PagedListWrapper owner;

    TwinListAdapter(PagedListWrapper owner, MoviesActivity activity)
    {
        super(owner, activity);
        this.owner = owner;
    }

    /**
     * Returns false.
     */
    @Override
    public final boolean areAllItemsEnabled()
    {
        return false; //disable separators
    }

    /**
     * The first row and the row after the first section are the separators.
     */
    @Override
    public final int getItemViewType(final int position)
    {
        // Header rows sit at position 0 and at firstSectionCount + 1. For example, with firstSectionCount 3,
        // positions 0 and 4 are headers.
        return position != 0 && owner.firstSectionCount + 1 != position ? 0 : 1;
    }

    /**
     * Returns the row view at the given index.
     */
    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent)
    {
        final View view;
        if (getItemViewType(position) == 0)
        {
            // Positions up to firstSectionCount skip one header, and later ones skip two. With
            // firstSectionCount 3, position 2 maps to data 1 and position 5 to data 3.
            int offset = position <= owner.firstSectionCount ? 1 : 2;
            view = getRowView(position - offset, convertView, parent);
        }
        else
        {
            final String text;
            if (position == 0)
            {
                text = owner.firstHeader;
            }
            else
            {
                // The header before the second section shows owner.secondHeader.
                text = owner.secondHeader;
            }
            View headerView;
            if (convertView == null)
            {
                headerView = inflater.inflate(R.layout.twin_list_header, parent, false);
            }
            else
            {
                headerView = convertView;
            }
            final TextView textView = (TextView) headerView.findViewById(R.id.headerTextView);
            textView.setText(text);
            view = headerView;
        }
        return view;
    }

    /**
     * Returns 2: The regular view and the separator.
     */
    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Makes sure that the separator rows are disabled.
     */
    @Override
    public final boolean isEnabled(final int position)
    {
        // Header rows are never clickable.
        return getItemViewType(position) == 0 ? super.isEnabled(position) : false;
    }
}
