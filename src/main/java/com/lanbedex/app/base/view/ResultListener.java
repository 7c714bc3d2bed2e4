/*
 * Receives a dialog's result; ViewCloseListener uses it to hide a view's loading indicator.
 */
package com.lanbedex.app.base.view;

public interface ResultListener {
   public void onResult(Dialog2 dialog, int result);
}
