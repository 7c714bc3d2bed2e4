/*
 * Result listener that holds the app whose quit it calls when the dialog closes.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class ClearCallback implements ResultListener {
  private LaunchDataHandler owner;
  private MoviesAppBase app;

  ClearCallback(LaunchDataHandler owner, MoviesAppBase app) {
    this.owner = owner;
    this.app = app;
  }

  @Override
  public final void onResult(Dialog2 alertDialog, int button) {
    // Every button ends in quit with null.
    app.quit(null);
  }

}
