/*
 * Controller for list views that receives item selections together with a state code and a view
 * state.
 */
package com.lanbedex.app.base.view;

public interface ListController extends ViewController {

   public void selectItem(ProgressView view, int state, int listItem);
   public void selectItemWithState(ProgressView view, int state, ViewState viewState);
}
