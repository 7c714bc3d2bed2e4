/*
 * Dialog listener: button 1 quits with the stored value, button 2 clears the session, and any
 * other button does nothing.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class ChoiceCallback implements ResultListener {
  private LaunchDataHandler owner;
  private MoviesAppBase app;
  private String value;

  ChoiceCallback(LaunchDataHandler owner, MoviesAppBase app, String value) {
    this.owner = owner;
    this.app = app;
    this.value = value;
  }

  @Override
  public final void onResult(Dialog2 dialog, int button) {
    if (button == 1) {
      app.quit(value);
    } else if (button == 2) {
      app.clearSession();
    }
  }
}
