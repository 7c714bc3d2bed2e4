/*
 * Root view type from BaseApp.createRootView, adding list position, progress text and refresh.
 */
package com.lanbedex.app.base.view;

public interface ProgressView extends View2 {
   public void setListPosition(int position);
   public void setProgressText(String text);
   public void refresh();
}
