/*
 * Converts Android dialog events into ResultListener calls, passing this object and a result code:
 * button 1 gives 1, button 2 and cancelling both give 2, and button 3 gives 3. Any other click
 * index is stored in clickCode, and the checkbox state is stored in checked. The ConfirmDialog
 * view methods do nothing here.
 */
package com.lanbedex.android.clientapi;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.lanbedex.app.base.view.ConfirmDialog;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.ViewController;

public final class DialogCallback
implements
        DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        ConfirmDialog
{
    public DialogCallback(ResultListener listener) {
        this(listener, -1);
    }

    private DialogCallback(ResultListener listener, int messageId) {
        this.listener = listener;
        // clickCode stays -1 until a click with a non-button index arrives.
        this.clickCode = -1;
    }

    @Override
    public final void setController(ViewController controller) { }

    @Override
    public final void showMessage(String title, String message) { }

    @Override
    public final void setTitleText(String title) { }

    @Override
    public final void showLoading() { }

    @Override
    public final void hideLoading() { }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Set before the listener runs, so the listener already sees the dialog as cancelled.
        this.cancelled = true;
        if (this.listener != null) {
            this.listener.onResult(this, 2);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean state) {
        this.checked = state;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no listener, clicks are ignored entirely, including the storing of a non-button
        // index.
        if (this.listener != null) {
            switch (which) {
                case DialogInterface.BUTTON1:
                    this.listener.onResult(this, 1);
                    break;
                case DialogInterface.BUTTON2:
                    this.listener.onResult(this, 2);
                    break;
                case DialogInterface.BUTTON3:
                    this.listener.onResult(this, 3);
                    break;
                default:
                    // A value that matches none of the three buttons, such as a list item
                    // position, is only stored here and no result is reported.
                    this.clickCode = which;
                    break;
            }
        }
    }

    private final ResultListener listener;

    private int clickCode;

    private boolean cancelled;

    private boolean checked;
}
