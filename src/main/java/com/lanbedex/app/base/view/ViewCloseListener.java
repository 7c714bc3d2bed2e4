/*
 * Dialog listener that hides the loading indicator of the view it was given, whatever the result,
 * and does nothing when that view is null.
 */
package com.lanbedex.app.base.view;

public final class ViewCloseListener implements ResultListener {

   private final View2 view;

   public ViewCloseListener(View2 view) {
      this.view = view;
   }

   public final void onResult(Dialog2 dialog, int result) {
      View2 v = this.view;
      if (v != null) {
         v.hideLoading();
      }
   }
}
