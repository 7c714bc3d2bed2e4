/*
 * Runnable that BasePresenter.scheduleAlert posts to the platform, so the alert appears when the
 * platform runs the task.
 */
package com.lanbedex.app.base.presenter;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.view.ResultListener;

final class ShowMessageTask implements Runnable {
   private String title;
   private int code;
   private String message;
   private ResultListener listener;
   private BasePresenter presenter; 

   ShowMessageTask(BasePresenter presenter, String title, int code, String message,
                          ResultListener listener) {
      this.presenter = presenter;
      this.title = title;
      this.code = code;
      this.message = message;
      this.listener = listener;
   }

   /**
    * Forwards the stored fields to BaseApp.showAlert; scheduleAlert always supplies -1 as the
    * code.
    */
   public final void run() {
      BaseApp.getInstance().showAlert(title, code, message, listener);
   }
}
