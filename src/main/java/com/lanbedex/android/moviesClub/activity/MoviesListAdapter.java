/*
 * Binds movie rows of a ListView to data pulled on demand from the list controller's listener.
 * getView delegates to getRowView, which reuses or inflates a MoviesListRow and has the listener
 * fill one shared MovieDetailState for the position. It then copies that state's labels, icon and
 * rating flags into the row and resets the state. The row count comes only from setItemCount,
 * which also triggers a redraw. Subclasses override createRow, getView and the view-type methods
 * to add special rows, and reuse getRowView for the plain ones.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.android.moviesClub.view.MoviesListRow;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.listener.MovieDetailState;

/**
 * The adapter of the regular list.
 */
public class MoviesListAdapter
extends BaseAdapter
{
    private MoviesListWrapper listController;
	protected final LayoutInflater inflater;
	/**
	 * One state object serves every row: the listener fills it just before binding and it is reset
	 * right after, so nothing from one row carries into the next.
	 */
	private final MovieDetailState rowData = new MovieDetailState();
	protected int itemCount;

	public MoviesListAdapter(MoviesListWrapper controller,
	                         Context context)
	{
		super();
		this.listController =  controller;
		this.inflater = (LayoutInflater) context.getSystemService(
                                          Context.LAYOUT_INFLATER_SERVICE);
	}

	protected View getRowView(int position, View convertView,
                                          ViewGroup parent)
	{
        // A recycled view is cast straight to MoviesListRow. Subclasses that mix in other row
        // kinds report distinct view types, so the list hands back only rows of the matching type.
        MoviesListRow row = (MoviesListRow) convertView;
        if (row == null)
        {
            row = createRow(position, parent);
        }
        final ListController listener =
           (ListController) this.listController.getListener();
        // With no listener, the row is returned as created or recycled, without binding.
        if (listener != null)
        {
        	listener.selectItemWithState(listController,
                                          position, rowData);

            final String label = rowData.title;
            final String secondaryLabel = rowData.subtitle;
            final String thirdLabel = rowData.director;
            final String fourthLabel = rowData.genre;
            final Drawable icon = (Drawable)
                                   rowData.icon;
            final int rating =  rowData.rating;
            // Here rating is a bit set: value 1 marks a free title and value 2 a 3D title. A
            // rating of 3 shows both markers, and a rating of 2 shows only the 3D one.
            final boolean hasFreeText = (1 & rating) > 0;
            final boolean hasThreeDText = (2 & rating) > 0; 

            final TextView primaryText = row.getLabel();
            // Each label is hidden with GONE when its value is null and made visible otherwise,
            // because a recycled row may still have it hidden.
            if (label == null)
            {
                primaryText.setVisibility(View.GONE);
            }
            else
            {
                primaryText.setVisibility(View.VISIBLE);
                primaryText.setText(label);
            }
            final TextView subText = row.getSecondaryLabel();
            if (secondaryLabel == null)
            {
                subText.setVisibility(View.GONE);
            }
            else
            {
                subText.setVisibility(View.VISIBLE);
                subText.setText(secondaryLabel);
            }
            
            final TextView director = row.getThirdLabel();
            if (thirdLabel == null)
            {
                director.setVisibility(View.GONE);
            }
            else
            {
                director.setVisibility(View.VISIBLE);
                director.setText(thirdLabel);
            }
            
            final TextView genre = row.getFourthLabel();
            if (fourthLabel == null)
            {
                genre.setVisibility(View.GONE);
            }
            else
            {
                genre.setVisibility(View.VISIBLE);
                genre.setText(fourthLabel);
            }

            final RelativeLayout.LayoutParams textLayoutParams =
                (RelativeLayout.LayoutParams) primaryText.getLayoutParams();
            // The title is centered vertically only when it is the only text. Passing 0 removes
            // the rule, which matters because recycled rows keep the layout params from their last
            // use.
            if (secondaryLabel == null && thirdLabel == null && fourthLabel == null) {
                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else {
                textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            }
            
            // Icons appear only when the row layout has both image slots; otherwise neither slot
            // is touched.
            final ImageView iconImage = row.getIcon();
            final ImageView iconLandscapeImage = row.getIconLandscape();
            // Show the icon in the landscape slot if it is wider than tall, else in the portrait slot.
            if (iconImage != null && iconLandscapeImage != null)
            {
                // A null icon hides both slots. A square icon, say 100 by 100, fails the
                // wider-than-tall test and goes in the portrait slot.
                if (icon != null) {
                    if (icon.getIntrinsicWidth() > icon.getIntrinsicHeight()) {
                        iconLandscapeImage.setVisibility(View.VISIBLE);
                        iconLandscapeImage.setImageDrawable(icon);
                        iconImage.setVisibility(View.GONE);
                    } else {
                        iconImage.setVisibility(View.VISIBLE);
                        iconImage.setImageDrawable(icon);
                        iconLandscapeImage.setVisibility(View.GONE);
                    }
                } else {
                    iconImage.setVisibility(View.GONE);
                    iconLandscapeImage.setVisibility(View.GONE);
                }
            }

            final ImageView threeDImage = row.getThreeDImage();
            if (threeDImage != null)
            {
                if (hasThreeDText) {
                    threeDImage.setVisibility(View.VISIBLE);
                    // The 3D marker is pinned to the bottom right corner of the row.
                    threeDImage.setImageDrawable(this.listController.activity.getResources().
                    		getDrawable(R.drawable.row_three_d));
                    final RelativeLayout.LayoutParams layoutParams = 
                    (RelativeLayout.LayoutParams) threeDImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                } else {
                    threeDImage.setVisibility(View.GONE);
                }
            }
            
            final ImageView freeImage = row.getFreeImage();
            if (freeImage != null)
            {
                if (hasFreeText) {
                    freeImage.setVisibility(View.VISIBLE);
                    freeImage.setImageDrawable(this.listController.activity.getResources().
                    		getDrawable(R.drawable.free_movie_marker));
                    final RelativeLayout.LayoutParams layoutParams = 
                    (RelativeLayout.LayoutParams) freeImage.getLayoutParams();
                    // The free marker is centered vertically only when there is no subtitle;
                    // otherwise the centering rule is cleared for this recycled layout.
                    if (secondaryLabel == null) {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    } else {
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    }
                } else {
                    freeImage.setVisibility(View.GONE);
                }
            }
            rowData.reset();
        }
        return row;
	}
	
	/**
	 * Creates a row to display item info in the list.
	 */
	protected MoviesListRow createRow(int position, ViewGroup parent) {
	    // The row is inflated without being attached to the parent, so the ListView can add it
	    // itself. The position is unused here but lets subclasses pick a layout by position.
	    return (MoviesListRow) inflater.
           inflate(R.layout.list_item,   parent, false);
    }
	
	/**
	 * Replaces the row count and calls notifyDataSetChanged, so the list asks for its rows again.
	 */
	public final void setItemCount(final int value)
	{
		itemCount = value;
		notifyDataSetChanged();
	}

	public int getCount() {
		return itemCount;
	}

	/**
	 * No item objects are kept; row content is pulled from the listener in getRowView.
	 */
	public Object getItem(final int position) {
		return null;
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(final int position)
	{
		return position;
	}

	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}
}
