package com.lanbedex.app.base.view;

/**
 * View that also shows progress; BaseApp subclasses create the root view as one.
 */
public interface ProgressView extends View2 {
   public void setProgress(int percent);
   public void setProgressText(String text);
   public void refresh();
}
