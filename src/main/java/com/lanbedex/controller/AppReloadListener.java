/*
 * Answers any dialog result by clearing the app session and then opening screen 1. Both steps go
 * through the static BaseController.app.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

/**
 * Dialog listener that reloads the app once any result arrives.
 */
final class AppReloadListener implements ResultListener {
  
  private BaseController owner;
  
  AppReloadListener(BaseController bc) {
    this.owner = bc;
  }

  @Override
  public final void onResult(Dialog2 dialog, int index) {
    // Reload runs before screen 1 is shown; the dialog and index are ignored.
    BaseController.app.clearSession();
    BaseController.app.openScreen(1);
  }
}
