/*
 * Screen contract that presenters drive: loading indicator, title and messages, plus the
 * controller link that BaseApp.showScreen sets.
 */
package com.lanbedex.app.base.view;

public interface View2 {
   public void showLoading();
   public void hideLoading();
   public void setController(ViewController controller);
   public void setTitleText(String title);
   public void showMessage(String title, String message);
}
