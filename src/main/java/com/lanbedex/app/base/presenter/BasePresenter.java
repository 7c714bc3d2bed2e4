package com.lanbedex.app.base.presenter;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.DataHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.data.handler.HttpResponseException;
import com.lanbedex.data.handler.MspotDataHandler;
import com.lanbedex.factory.HandlerFactory;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.report.BaseReporter;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.ViewCloseListener;
import com.lanbedex.app.base.view.ViewController;

/**
 * Base presenter: it binds to one view, tracks whether it is the attached current screen, and
 * turns numbered messages into dialogs or view updates.
 */
public class BasePresenter implements ViewController, MessageHandler {

   /**
    * Evaluated when this class loads, so BaseApp.setInstance must run before any presenter class
    * loads. Otherwise the null instance makes class initialization fail.
    */
   protected final static String TAG = BaseApp.getInstance().getAppName();
   /**
    * The name of the presenter, reported with navigation and errors.
    */
   protected final String name;
   protected View2 view;
   private boolean attached;

   public BasePresenter(String name) {
      this.name = name;
   }

   /**
    * Creates a new show message task and posts it to run.
    *
    * @param title the title of the message
    * @param code ignored; -1 is passed on instead
    * @param message the message contents
    * @param listener a result listener
    * @param removeCurrent unused
    */
   protected final void scheduleAlert(String title, int code, String message, ResultListener listener,
                                       boolean removeCurrent) {
      // Record an application error if posting a message.
      BaseReporter.reportError(TAG, name, message);

      // The report happens at once. The alert itself appears only when the posted task runs.
      PlatformRegistry.getPlatform().post(new ShowMessageTask(this, title, -1, message, listener));
   }

   protected boolean isClosable() {
      return true;
   }

   public void layout(View2 v, int width, int height) {
   }

   /**
    * Does nothing by default.
    */
   public void setListener(HandlerFactory listener) {
   }

   /**
    * Registers a handler with the factory unless the id is -1.
    */
   public final void registerHandler(HandlerFactory factory, int id, String name, Object handler) {
      // -1 means "do not register" and is the same no-id value passed as a dialog code here.
      if (id != -1) {
         factory.createHandler(id, name, handler);
      }
   }

   /**
    * Loads data from the given url through the data manager.
    *
    * @param handler a handler for the data manager's results
    */
   public final void showInfo(String url, DataHandler handler, boolean highCost) {
      DataManager.accessData(url, handler, highCost);
   }

   /**
    * Makes this presenter the current screen and marks it attached.
    */
   public void start() {
      // The last presenter to start or resume becomes the current screen. pause only clears
      // attached and leaves the current screen pointing here.
      BaseApp.getInstance().setCurrentScreen(this);
      this.attached = true;
   }

   public void resume() {
      BaseApp.getInstance().setCurrentScreen(this);
      this.attached = true;
   }

   public void pause() {
      this.attached = false;
   }

   protected boolean isViewAllowed(View2 newView) {
      return true;
   }

   public final void setView(View2 view) {
      // A null view is always accepted, so isViewAllowed overrides cannot block detaching.
      if (view != null && !isViewAllowed(view)) {
         throw new IllegalArgumentException("The view parameter is invalid: " + view + ", " + this);
      }
      this.view = view;
   }

   /**
    * Later display calls do nothing until setView supplies a view again.
    */
   public void detach() {
      this.view = null;
      this.attached = false;
   }

   private void showDialog(String title, String message, MspotDataHandler eventHandler) {
      // When closable, dismissing the alert hides the loading indicator. The listener keeps the
      // view current at this moment, so a later setView does not change which view it hides.
      BaseApp.getInstance().showAlert(title, -1, message, 
              isClosable() ? new ViewCloseListener(view) : null);
   }

   /**
    * Convenience method to display a message.
    *
    * @param title the title of the message
    * @param message the message text
    */
   public final void displayMessage(String title, String message) {
      View2 v = this.view;
      if (v != null) {
         v.showMessage(title, message);
      }
   }

   /**
    * Convenience method to display the view to indicate that information is being loaded.
    */
   public final void showLoadingView() {
      View2 v = this.view;
      if (v != null) {
         v.showLoading();
      }
   }

   public void dismissLoading() {
      if (view != null) {
         view.hideLoading();
      }
   }

   /**
    * Convenience method to display the "Loading Page" / "Please wait ..." message.
    */
   public final void showOkDialog() {
      // Shows strings 2 and 3 through the view's message display; nothing appears while no view is
      // set.
      displayMessage(BaseApp.getInstance().getString(2),
                     BaseApp.getInstance().getString(3));
   }

   /**
    * Creates and initializes a new {@link Message2}.
    *
    * @return an empty message using this controller as the handler
    */
   public final Message2 createMessage() {
      Message2 m = Message2.obtain();
      m.target = this;
      return m;
   }

   /**
    * Handles messages.
    */
   public void handleMessage(Message2 message) {
      // Cases 1 to 4 show loading and then a "Sorry!" dialog whose listener hides loading again
      // when closable. obj2 must be an MspotDataHandler or null, or the cast throws
      // ClassCastException.
      BaseApp app = BaseApp.getInstance();
      // String ids: 4 "Sorry!", 5 connection error, 6 application error, 7 server error, 8 no connection
      switch (message.what) {
         case 1:
         {
            showLoadingView();
            showDialog(app.getString(4), app.getString(7), (MspotDataHandler) message.obj2);
            break;
         }
         case 2:
         {
            // obj1 must be an HttpResponseException; its status code fills the %d in string 5.
            HttpResponseException httpErr = (HttpResponseException) message.obj1;
            String msg = PlatformRegistry.getPlatform().getSettings().getFormattedString(app.getString(5),
                                                                          new Integer(httpErr.getStatusCode()));
            showLoadingView();
            showDialog(app.getString(4), msg, (MspotDataHandler) message.obj2);
            break;
         }
         case 3:
         {
            showLoadingView();
            showDialog(app.getString(4), app.getString(8), (MspotDataHandler) message.obj2);
            break;
         }
         case 4:
         {
            showLoadingView();
            showDialog(app.getString(4), app.getString(6), (MspotDataHandler) message.obj2);
            break;
         }
         case 5:
         {
            // obj1 and obj2 must be Strings: the title and the text.
            displayMessage((String) message.obj1, (String) message.obj2);
            break;
         }
         case 6:
         {
            showLoadingView();
            break;
         }
         case 16:
         {
            // Null listener, so closing this alert leaves the loading state as it is.
            app.showAlert((String) message.obj1, -1, (String) message.obj2, null);
            break;
         }
         // Unknown codes are ignored, so subclasses can handle other values and pass the rest
         // here.
         default:
            break;
      }
   }

   /**
    * Simple getter for the name.
    *
    * @return returns the name string supplied to the constructor
    */
   public final String getName() {
      return name;
   }

   /**
    * Utility method to create a message and send it with data
    *
    * @param what the message code
    * @param arg1 the arbitrary integer 1st arg
    * @param arg2 the arbitrary integer 2nd arg
    * @param obj1 the arbitrary object 1st arg
    * @param obj2 the arbitrary object 2nd arg
    */
   public final void postMessage(int what, int arg1, int arg2, Object obj1, Object obj2) {
      Message2 m = createMessage();
      m.what = what;
      m.arg1 = arg1;
      m.arg2 = arg2;
      m.obj1 = obj1;
      m.obj2 = obj2;
      m.send();
   }

   public final boolean isAttached() {
      return attached;
   }

   /**
    * {@inheritDoc}
    */
   public String toString() {
      // Identity-based, so two presenters with the same name print differently. setView puts this
      // text in its error message.
      return this.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
   }
}
