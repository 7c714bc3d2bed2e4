package com.lanbedex.android.moviesClub.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.club.text.MoviesAppBase;

/**
 * The adapter of a list of titles with a banner at the top.
 */
final class BannerListAdapter
extends MoviesListAdapter
{
    private SubtabListWrapper owner;

    BannerListAdapter(SubtabListWrapper owner, MoviesActivity activity)
    {
        super(owner, activity);
        this.owner = owner;
    }

    @Override
    public final int getCount()
    {
        // Adds one row for the banner ahead of the data rows.
        return 1 + super.getCount();
    }

    /**
     * Returns the first row's banner type view, from the second on return 
     * the plain row view.
     */
    @Override
    public final int getItemViewType(final int position)
    {
        return position == 0 ? 1 : 0; //return the banner view type for row 0
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent)
    {
        final View view;
        // Shifts the position so data rows start at 0; -1 is the banner.
        position--;
        if (position == -1)
        {
            if (convertView == null)
            {
                // convertView is reused here only for the banner, because getItemViewType keeps
                // row 0 in its own type.
                view = inflater.inflate(R.layout.list_banner_ad_row, parent, false);
            }
            else
            {
                view = convertView;
            }
            final ImageView leftAdImg = (ImageView) view.findViewById(R.id.leftAdImg);
            final ImageView rightAdImg = (ImageView) view.findViewById(R.id.rightAdImg);
            // posters must hold at least two entries. A null entry is drawn with the placeholder.
            final Drawable[] ads = owner.posters;
            final Drawable leftAdImgDrawable = ads[0];
            final Drawable rightAdImgDrawable = ads[1];

            leftAdImg.setImageDrawable(leftAdImgDrawable == null ?
            		(Drawable)MoviesAppBase.getButtonIcon() : leftAdImgDrawable);
            rightAdImg.setImageDrawable(rightAdImgDrawable == null ?
            		(Drawable)MoviesAppBase.getButtonIcon() : rightAdImgDrawable);
            // owner handles clicks on both banner images.
            leftAdImg.setOnClickListener(owner);
            rightAdImg.setOnClickListener(owner);
        }
        else
        {
            view = getRowView(position, convertView, parent);
        }
        return view;
    }

    /**
     * Returns the number of view types: One for the banner, the other for
     * the regular row.
     */
    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }
}
