package com.lanbedex.api.requests;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class ClearCallback implements ResultListener {
  private LaunchDataHandler owner;
  private MoviesAppBase handler;

  ClearCallback(LaunchDataHandler owner, MoviesAppBase store) {
    this.owner = owner;
    handler = store;
  }

  @Override
  public final void onResult(Dialog2 alertDialog, int button) {
    // Every button ends in quit with null.
    handler.quit((String) null);
  }

}
