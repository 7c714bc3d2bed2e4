package com.lanbedex.android.clientapi.util;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A "Bean" storing values from resources. This allows us to have a parcelable
 * object from the resources and pass the paddings from one activity to another.
 */
public class ResourcesBean implements Parcelable {
    /** Required field for a Parcelable object */
    public static final Parcelable.Creator CREATOR = new ResourcesBeanCreator();

    /**
     * Every field holds a resource id, with -1 meaning unset. The has* checks treat any value not
     * above zero as unset.
     */
    protected int paddingSize = -1;
    protected int marginSize = -1;
    private int bottomMarginSize = -1;
    protected int minWidth = -1;
    protected int minHeight = -1;
    protected int buttonTextAppearance = -1;
    protected int buttonTextColor = -1;
    protected int shadowColor = -1;
    protected int backgroundResource = -1;
    protected int messageTextAppearance = -1;
    private int checkboxLayout = -1;
    private int animationDrawable = -1;

    /**
     * Creates an empty ResourcesBean
     */
    protected ResourcesBean() {
        super();
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Any change to one method must
     * be mirrored in the other.
     */
    ResourcesBean(Parcel source) {
        super();
        this.paddingSize = source.readInt();
        this.marginSize = source.readInt();
        this.minWidth = source.readInt();
        this.minHeight = source.readInt();
        this.buttonTextAppearance = source.readInt();
        this.buttonTextColor = source.readInt();
        this.shadowColor = source.readInt();
        this.backgroundResource = source.readInt();
        this.messageTextAppearance = source.readInt();
        this.checkboxLayout = source.readInt();
        this.animationDrawable = source.readInt();
    }

    /**
     * Returns the padding size in pixels.
     * 
     * @param res
     *            the proper resources for this package.
     */
    public final int getPaddingPixels(Resources res) {
        // getDimensionPixelSize throws Resources.NotFoundException for an id like -1, so check
        // hasPadding first.
        return res.getDimensionPixelSize(this.paddingSize);
    }

    /*
     * Returns TRUE if there is a caller-specified padding size.
     */
    public final boolean hasPadding() {
        // Real resource ids are positive, so both 0 and the default -1 mean none.
        return this.paddingSize > 0;
    }

    /**
     * Returns the margin size in pixels.
     * 
     * @param res
     *            the proper resources for this package.
     */
    public final int getMarginPixels(Resources res) {
        return res.getDimensionPixelSize(this.marginSize);
    }

    /**
     * Returns TRUE if there is a caller-specified margin size.
     */
    public final boolean hasMargin() {
        return this.marginSize > 0;
    }

    /**
     * @return TRUE if a bottom margin size is defined.
     */
    public final boolean hasBottomMargin() {
        return this.bottomMarginSize > 0;
    }

    /**
     * Returns the bottom margin size in pixels.
     * 
     * @param res
     *            resources of this package
     */
    public final int getBottomMarginPixels(Resources res) {
        // Check hasBottomMargin first, since -1 is not a valid id.
        return res.getDimensionPixelSize(this.bottomMarginSize);
    }

    /*
     * Returns the minimum height size in pixels.
     */
    public final int getMinHeightPixels(Resources res) {
        // Check hasMinHeight first, since -1 is not a valid id.
        return res.getDimensionPixelSize(this.minHeight);
    }

    /*
     * Returns the minimum width size in pixels.
     */
    public final int getMinWidthPixels(Resources res) {
        // Check hasMinWidth first, since -1 is not a valid id.
        return res.getDimensionPixelSize(this.minWidth);
    }

    /**
     * Returns TRUE if there is a caller-specified minimum height size.
     */
    public final boolean hasMinHeight() {
        return this.minHeight > 0;
    }

    /*
     * Returns TRUE if there is a caller-specified minimum width size.
     */
    public final boolean hasMinWidth() {
        return this.minWidth > 0;
    }

    /*
     * Returns TRUE if there is a caller-specified button text appearance.
     */
    public final boolean hasButtonTextAppearance() {
        return this.buttonTextAppearance > 0;
    }

    /**
     * Return TRUE if there is a caller-specified button text color.
     */
    public final boolean hasButtonTextColor() {
        return this.buttonTextColor > 0;
    }

    /**
     * Return TRUE if there is a caller-specified animated progress drawable.
     */
    public final boolean hasAnimation() {
        return this.animationDrawable > 0;
    }

    /**
     * Returns the caller-specified button text appearance.
     */
    public final int getButtonTextAppearance() {
        // Returns the style id itself, -1 when unset.
        return this.buttonTextAppearance;
    }

    /**
     * Returns the text color in integer format.
     * 
     * @param res
     *            the proper resources for this package.
     */
    public final int getButtonTextColor(Resources res) {
        // Resolves the id to a packed ARGB color value; check hasButtonTextColor first.
        return res.getColor(this.buttonTextColor);
    }

    /**
     * Returns the caller-specified animation drawable, IF one was specified.
     * This should be checked using {@link #hasAnimation()} before using this
     * method.
     * 
     * @param res
     *            required resources from a context object.
     * 
     * @return the animation drawable if one was specified
     */
    public final AnimationDrawable getAnimationDrawable(Resources res) {
        // The cast throws ClassCastException if the id refers to a drawable that is not an
        // animation list.
        return (AnimationDrawable) res.getDrawable(this.animationDrawable);
    }

    /**
     * Returns TRUE if there is a caller-specified shadow color.
     */
    public final boolean hasShadowColor() {
        return this.shadowColor > 0;
    }

    /**
     * Returns the shadow color in integer format.
     * 
     * @param res
     *            the proper resources for this package.
     */
    public final int getShadowColor(Resources res) {
        // Resolves the id to a packed ARGB color value; check hasShadowColor first.
        return res.getColor(this.shadowColor);
    }

    /**
     * Returns TRUE if there is a caller-specified background for the button.
     */
    public final boolean hasBackground() {
        return this.backgroundResource > 0;
    }

    /**
     * Returns the background resource for the button or displayed view.
     */
    public final int getBackgroundResource() {
        return this.backgroundResource;
    }

    /*
     * Returns TRUE if there is a caller-specified message text appearance.
     */
    public final boolean hasMessageTextAppearance() {
        return this.messageTextAppearance > 0;
    }

    /**
     * Returns the caller-specified message text appearance.
     */
    public final int getMessageTextAppearance() {
        return this.messageTextAppearance;
    }

    /**
     * Returns TRUE when a checkbox dialog layout is specified
     */
    public final boolean hasCheckboxLayout() {
        return this.checkboxLayout > 0;
    }

    /**
     * Returns the checkbox layout
     */
    public final int getCheckboxLayout() {
        return this.checkboxLayout;
    }

    /** Required method for a Parcelable object. */
    @Override
    public int describeContents() {
        // Only plain ints are written, with no file descriptors.
        return 0;
    }

    /** Required method for a Parcelable object. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeInt(this.paddingSize);
        dest.writeInt(this.marginSize);
        dest.writeInt(this.minWidth);
        dest.writeInt(this.minHeight);
        dest.writeInt(this.buttonTextAppearance);
        dest.writeInt(this.buttonTextColor);
        dest.writeInt(this.shadowColor);
        dest.writeInt(this.backgroundResource);
        dest.writeInt(this.messageTextAppearance);
        dest.writeInt(this.checkboxLayout);
        dest.writeInt(this.animationDrawable);
    }
}
