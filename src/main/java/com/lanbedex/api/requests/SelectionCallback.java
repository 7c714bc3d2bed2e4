/*
 * Dialog listener that ends the app through quit, passing the option given at construction only
 * for button 1.
 */
package com.lanbedex.api.requests;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.club.text.MoviesAppBase;

final class SelectionCallback implements ResultListener {
  private LaunchDataHandler owner;
  private String value;
  private MoviesAppBase app;

  SelectionCallback(LaunchDataHandler owner, String option, MoviesAppBase app) {
    this.owner = owner;
    value = option;
    this.app = app;
  }

  @Override
  public final void onResult(Dialog2 dialog, int button) {
    // Button 1 shows the stored value. Any other button calls quit with null.
    String nullable = (button == 1 ? value : null);
    app.quit(nullable);
  }
}
