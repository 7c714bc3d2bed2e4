/*
 * Drives the account forms (sign in, registration, password reset, password change and e-mail
 * change) over one ScreenListener view. mode picks which form start shows and which error texts
 * handleError uses. layout checks the form's button events and sends requests tagged with message
 * ids 44 to 48, and handleMessage answers those ids by saving credentials and showing a result.
 * After a successful sign in or registration, the controller given to setOwner receives its chosen
 * message.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.ScreenListener;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.api.requests.SignInDataHandler;
import com.lanbedex.api.requests.UrlFactory;

public final class SignInController extends BaseController implements ResultListener {

  /**
   * Set by setOwner; when null, a successful sign in or registration saves nothing and notifies no
   * one.
   */
  private BaseController owner;
  private int            ownerMessage;

  private int mode;

  /**
   * Prefilled into the form by start when non-null, so setEmail has to be called before start to
   * take effect.
   */
  private String email;
  private String password;

  /**
   * mode is expected to be 0 to 4; any other value shows no form, and its errors fall
   * through to the base handler.
   */
  public SignInController(int mode) {

    super("movie_signin");

    // selects the form: 0 sign in, 1 change e-mail, 2 change password,
    // 3 reset password, 4 register
    this.mode = mode;
  }

  @Override
  public final void start() {

    super.start();

    ScreenListener sl = (ScreenListener) view;

    switch(mode) {
    case 0:
      sl.showSignIn();
      break;
    case 1:
      sl.showChangeEmail();
      break;
    case 2:
      sl.showChangePassword();
      break;
    case 3:
      sl.showForgotPassword(false);
      break;
    case 4:
      sl.showRegister();
      break;
    }
    if (email != null) sl.setEmail(email);
    if (password != null) sl.setPassword(password);
  }

  public final void setOwner(BaseController bc, int message) {
    owner      = bc;
    ownerMessage = message;
  }
  
  /**
   * r.width is used as the error code and r.label as the detail text, and both are passed to every
   * format; for example, mode 0 with code 608 shows the fixed retry text, while mode 0 with code
   * 500 fills the sign-in format with the label and 500.
   */
  @Override
  protected final void handleError(Resolution r, Object ref, int index) {

    String msgFormat = null;
    
    MessageProvider mp = PlatformRegistry.getPlatform().getSettings();
    
    switch (mode) {
    case 0:
      if (r.width == 608) {
        msgFormat = "Your information was not correct. Please try again";
      }
      else {
        msgFormat = "Unable to sign in.\n\nDetails:\n%s (code = %d)";
      }
      break;
    case 1:
      msgFormat = "Unable to update your email address. Please try again later.\n\nDetails:\n%s (code = %d)";
      break;
    case 2:
      if (r.width == 619) {
        msgFormat = "Unable to update your password.\n\n%s";
      }
      else {
        msgFormat = "Change Password";
      }
      break;
    case 3:
      if (r.width == 617) {
        msgFormat = "Email Address does not exist. Please check and try again";
      }
      else {
        msgFormat = "Unable to update reset your password. Please try again later.\n\nDetails:\n%s (code = %d)";
      }
      break;
    case 4:
      if (r.width == 620) {
        msgFormat = "This email is already registered.";
      }
      else if (r.width == 619) {
        msgFormat = "Unable to register.\n\n%s";
      }
      else {
        msgFormat = "Unable to register.\n\nDetails:\n%s (code = %d)";
      }
      break;
    }

    if (msgFormat != null) {
      String error = mp.getFormattedString(msgFormat, r.label, Integer.valueOf(r.width));
      showError(ClubStrings.errorTitle, error);
    }
    else {
      super.handleError(r, ref, index);
    }
  }

  @Override
  public final void layout(View2 view, int group, int id) {

    final ScreenListener sl = (ScreenListener) view;

    if (2 == group) {

      switch (id) {

      case 15:
        break;

      // Posts the e-mail and password body to the user page URL; message 44 reports success.
      case 16: {
        String email    = sl.getEmail();
        String password = sl.getPassword();
        SignInDataHandler signInHandler = new SignInDataHandler(app, this, 44);
        sl.showMessage(ClubStrings.appName, "Signing in ...");
        signInHandler.setBody(UrlFactory.signInBody(email, password));
        showInfo(UrlFactory.userPageUrl(), signInHandler, false);
        break;
      }

      case 17: {
        String email  = sl.getEmail();
        String password         = sl.getPassword();
        String confirmedPassword = sl.getConfirmPassword();
        // The confirm check runs before the terms check, so a mismatch is reported first and no
        // request is made.
        if (password.compareTo(confirmedPassword) != 0) {
          String msg = "The Confirm Password field does not match the Password field.";
          app.showAlert(ClubStrings.appName, -1, msg, null);
          break;
        }
        if (!sl.isTermsAccepted()) {
          String msg = "To continue with your registration, "
                + "you must accept the Terms and Conditions by checking the checkbox.";
          app.showAlert(ClubStrings.appName, -1, msg, null);
          break;
        }
        SignInDataHandler signInHandler = new SignInDataHandler(app, this, 45);
        displayMessage(ClubStrings.appName, "Creating your account ...");
        signInHandler.setBody(UrlFactory.registerBody(email, password, sl.isEmailOptIn()));

        showInfo(UrlFactory.userUrl(), signInHandler, false);
        break;
      }

      // Sends a reset request for the entered e-mail; message 46 reports that it went through.
      case 18: {
        final String email = sl.getEmail();
        sl.showMessage(ClubStrings.appName, "E-mailing new password ...");
        showInfo(UrlFactory.forgetPasswordUrl(email),
                 new BaseMoviesDataHandler(this, 46), false);
        break;
      }

      case 19:
        final ScreenListener passwordForm = (ScreenListener) this.view;
        String oldPassword = passwordForm.getOldPassword();
        String newPassword = passwordForm.getPassword();
        String confirmPassword = passwordForm.getConfirmPassword();
        // Checks run in order: any empty field, then an old password that differs from the one the
        // app holds, then a new password that differs from its confirmation; the request with
        // message 47 is sent only when all three pass.
        if ((null == oldPassword) || (0 == oldPassword.length())
              || (null == newPassword) || (0 == newPassword.length())
              || (null == confirmPassword) || (0 == confirmPassword.length())) {
          app.showAlert("Password Not Changed", -1,
                "One or more of the fields is empty. Please fill in the missing data and try again.",
                null);
        }
        else if (oldPassword.compareTo(app.getUserPassword()) != 0) {
          app.showAlert("Password Not Changed", -1, "The old password is incorrect.", null);
        }
        else if (newPassword.compareTo(confirmPassword) != 0) {
          app.showAlert("Password Not Changed", -1,
                "The new password and confirm new password fields do not match.",
                null);
        }
        else {
          passwordForm.showMessage(ClubStrings.appName, "Changing your account password ...");
          showInfo(UrlFactory.changePasswordUrl(newPassword),
                   new BaseMoviesDataHandler(this, 47), false);
        }
        break;

      // Only a null or empty e-mail is rejected; any other text is sent as the new address with
      // message 48.
      case 20:
        final ScreenListener emailForm = (ScreenListener) this.view;
        String newEmail = emailForm.getEmail();
        if ((null == newEmail) || (0 == newEmail.length())) {
          app.showAlert("Email Not Changed", -1,
                "One or more of the fields is empty. Please fill in the missing data and try again.",
                null);
        }
        else {
          emailForm.showMessage(ClubStrings.appName, "Changing your e-mail address ...");
          showInfo(UrlFactory.changeEmailUrl(newEmail),
                   new BaseMoviesDataHandler(this, 48), false);
        }
        break;

      // Switching to the register form also sets mode 4, so later errors are formatted as
      // registration errors.
      case 13: {
        sl.showRegister();
        mode = 4;
        return;
      }

      case 14: {
        sl.showSignIn();
        mode = 0;
        return;
      }

      // Without a tc_url property only an error is logged; enable_webview defaults to true, which
      // opens the terms in an in-app HTML page rather than through openUrl.
      case 23: {

        String termsURL = AppProperties.getInstance().getProperty("tc_url", null);
        if (termsURL != null) {
          boolean useWebview =  AppProperties.getInstance().getBoolean("enable_webview", true);
          if (useWebview) {
            app.showHtmlPage("Terms & Conditions", termsURL);
          }
          else {
            app.openUrl(termsURL);
          }
        }
        else {
          Logger.error("MoviesSigninController", "onBaseViewEvent: no URL for terms and conditions.");
        }
        break;
      }

      case 21:
        app.showSignInAfterLoading();
        break;

      case 22:
        String message = "E-mail Acme Customer Service at\n" + "cs@acme.example";
        app.showAlert(appName, -1, message, null);
        break;

      // Unhandled ids in group 2 still reach the parent's layout.
      default:
        super.layout(sl, group, id);
        break;
      }
      return;
    }

    // other view event
    super.layout(sl, group, id);
  }

  @Override
  protected final boolean isViewAllowed(View2 view) {
    // don't allow this view without a ScreenListener
    return view instanceof ScreenListener;
  }

  @Override
  protected final boolean isAccountVisible() {
    // the account should be invisible
    return false;
  }

  /**
   * Modes 1 to 3 dismiss the loading view when a dialog that names this controller as listener
   * returns, such as the success alerts for messages 46 to 48; modes 0 and 4 leave it.
   */
  @Override
  public final void onResult(Dialog2 dialog, int resultCode) {

    if (1 == mode || 2 == mode || 3 == mode) {
      dismissLoading();
    }
  }

  @Override
  public final void handleMessage(Message2 m) {

    ScreenListener sl = (ScreenListener) view;

    switch (m.what) {

    case 44:
    case 45:
      // signed in or registered: store the credentials and notify the owner
      showLoadingView();

      // With no owner, only showLoadingView runs; credentials come from the form fields, so they
      // are what the user typed.
      if (owner != null) {

        String email    = sl.getEmail();
        String password = sl.getPassword();

        app.saveCredentials(email, password);

        Message2 msg = owner.createMessage();
        // The owner receives the message id given to setOwner.
        msg.what = ownerMessage;
        // The owner's message is sent after a delay of 10, then message 56 is broadcast.
        msg.sendDelayed(10);
        Message2.broadcast(56);

        dismissLoading();
      }
      break;

    case 46:
      sl.showLoading();
      sl.showForgotPassword(false);
      app.showAlert(appName, -1, "We have sent you an email with your new password.", this);
      // The e-mail is kept and the stored password is set to null.
      app.saveCredentials(sl.getEmail(), null);
      break;

    case 47:
      app.showAlert(appName, -1, "Password successfully changed.", this);
      // Keeps the app's current e-mail and stores the new password read from the form.
      app.saveCredentials(app.getUserEmail(), sl.getPassword());
      break;

    case 48:
      app.showAlert(appName, -1, "Email successfully changed.", this);
      // Stores the new e-mail with the current password, then broadcasts message 62.
      app.saveCredentials(sl.getEmail(), app.getUserPassword());
      Message2.broadcast(62);
      break;

    default:
      super.handleMessage(m);
      break;
    }
  }

  public final void setEmail(String email) {
    this.email = email;
  }
}
