/*
 * Lifecycle and view-binding contract that BasePresenter implements; BaseApp.showScreen calls
 * setView, and start or resume make the presenter current.
 */
package com.lanbedex.app.base.view;

import com.lanbedex.factory.HandlerFactory;

public interface ViewController {

   public void setListener(HandlerFactory listener);
   public void pause();
   public void resume();
   public void detach();
   public void start();
   public void setView(View2 view);
   public void layout(View2 view, int width, int height);
}
