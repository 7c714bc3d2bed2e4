/*
 * Gives a list row's child views by id through getters that look each view up on first use and
 * keep it in a field. Later calls skip the tree search. The row's children must already be added
 * before a getter is called. If a lookup finds nothing, the field stays null and the next call
 * searches again.
 */
package com.lanbedex.android.moviesClub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;

public class MoviesListRow extends RelativeLayout {

    /**
     * Each view field starts null and is filled by its getter on the first lookup that finds the
     * view.
     */
    private ImageView mIcon;
    private ImageView mIconLandscape;
    private ImageView mFreeImage;
    private ImageView mThreeDImage;
    private TextView mLabel;
    private TextView mSecondaryLabel;
    private TextView mThirdLabel;
    private TextView mFourthLabel;

    public MoviesListRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoviesListRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final ImageView getIcon() {
        ImageView icon = mIcon;
        if (icon == null) {
            // The cast throws ClassCastException if the view with this id is not an ImageView.
            icon = (ImageView) findViewById(R.id.icon);
            mIcon = icon;
        }
        return icon;
    }

    public final ImageView getIconLandscape() {
        ImageView icon = mIconLandscape;
        if (icon == null) {
            icon = (ImageView) findViewById(R.id.icon_landscape);
            mIconLandscape = icon;
        }
        return icon;
    }

    public final ImageView getFreeImage() {
        ImageView imageView = mFreeImage;
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.free_img);
            mFreeImage = imageView;
        }
        return imageView;
    }

    public final ImageView getThreeDImage() {
        ImageView imageView = mThreeDImage;
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.three_d_img);
            mThreeDImage = imageView;
        }
        return imageView;
    }

    public final TextView getLabel() {
        TextView textView = mLabel;
        if (textView == null) {
            textView = (TextView) findViewById(R.id.label);
            mLabel = textView;
        }
        return textView;
    }

    public final TextView getSecondaryLabel() {
        TextView textView = mSecondaryLabel;
        if (textView == null) {
            textView = (TextView) findViewById(R.id.secondary_label);
            mSecondaryLabel = textView;
        }
        return textView;
    }

    public final TextView getThirdLabel() {
        TextView textView = mThirdLabel;
        // Testing the field rather than the local gives the same result, since both hold the same
        // value here.
        if (mThirdLabel == null) {
            textView = (TextView) findViewById(R.id.third_label);
            mThirdLabel = textView;
        }
        return textView;
    }

    public final TextView getFourthLabel() {
        TextView textView = mFourthLabel;
        if (mFourthLabel == null) {
            textView = (TextView) findViewById(R.id.fourth_label);
            mFourthLabel = textView;
        }
        return textView;
    }
}
