/*
 * Draws images in CENTER_INSIDE mode so that bitmaps smaller than the view are scaled up, which
 * the standard mode does not do. A scaled copy is kept together with its scale factor and rebuilt
 * only when the factor changes. Setting a new image clears that cache, so the next draw builds a
 * copy from the new bitmap.
 */
package com.lanbedex.android.moviesClub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MspotImageView extends ImageView {
    
    /**
     * A factor of 0 means no scaled copy is cached; 0 never matches a real factor, so the next
     * draw rebuilds the copy.
     */
    private float scale;
    private Bitmap scaledBitmap;
    
    public MspotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MspotImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // In CENTER_INSIDE mode, upscale bitmaps smaller than the view and draw them centered
        if (getScaleType() == ScaleType.CENTER_INSIDE && getDrawable() != null) {
            // In this branch the drawable must be a BitmapDrawable.
            Bitmap original = ((BitmapDrawable)getDrawable()).getBitmap();
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float widthScale = viewWidth / ((float)original.getWidth());
            float heightScale = viewHeight / ((float)original.getHeight());
            // This uses "or", so a bitmap larger than the view on one side still takes the smaller
            // factor. A 400x100 bitmap in a 300x200 area gives factors 0.75 and 2, so the copy is
            // 300x75.
            if (widthScale > 1 || heightScale > 1) {
                float newScale = Math.min(widthScale, heightScale);
                if (newScale != scale) {
                    scale = newScale;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    scaledBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                }
                // For example, a 100x100 bitmap in a 300x200 area takes factor 2 and becomes
                // 200x200. It is then drawn 50 pixels in from the left padding and at the top
                // padding.
                canvas.drawBitmap(scaledBitmap, getPaddingLeft() + (viewWidth - scaledBitmap.getWidth()) / 2,
                        getPaddingTop() + (viewHeight - scaledBitmap.getHeight()) / 2, null);
            } else {
                scale = 0;
                scaledBitmap = null;
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Resetting the factor forces a rebuild even when the new bitmap happens to need the same
        // factor.
        scale = 0;
        scaledBitmap = null;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 0;
        scaledBitmap = null;
    }
}
