package com.lanbedex.android.clientapi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

/**
 * This allows us to specify our own animated progress drawable on the "busy"
 * animation dialogs in the UI.
 */
final class AnimatedProgressDialog extends ProgressDialog {
    private AnimationDrawable animation;

    /**
     * animation must not be null, because it is started without a check.
     */
    AnimatedProgressDialog(Context context, AnimationDrawable animation) {
        super(context);
        this.animation = animation;
    }

    /**
     * Start the animation once this dialog has been displayed.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Started only once the window has focus, not at construction. start is called again each
        // time focus returns.
        if (hasFocus) {
            this.animation.start();
        }
    }

}
