package com.lanbedex.api.requests;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class ChoiceCallback implements ResultListener {
  private LaunchDataHandler owner;
  private MoviesAppBase handler;
  private String value;

  ChoiceCallback(LaunchDataHandler owner, MoviesAppBase store, String nullable) {
    this.owner = owner;
    handler = store;
    value = nullable;
  }

  @Override
  public final void onResult(Dialog2 dialog, int button) {
    // Button 1 shows the value and button 2 clears the session. Any other button does nothing.
    if (button == 1) {
      handler.quit(value);
    } else if (button == 2) {
      handler.clearSession();
    }
  }
}
