/*
 * Asks for the phone number of an existing account: the controller reads the entered number
 * through getText and controls when OK is allowed. OK is passed to the view controller, while
 * cancel shuts the application down.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.TextSource;

public class CompanionMdnActivity extends MoviesActivity implements View.OnClickListener, TextSource {
  private TextView preText;
  private EditText mdnField;
  private TextView postText;
  private Button okButton;
  private Button cancelButton;

  @Override
  public final String getText() {
    // Returns the raw field text without trimming or validation; checks are left to the caller.
    return mdnField.getText().toString();
  }

  @Override
  public final void setConfirmEnabled(boolean enabled) {
    okButton.setEnabled(enabled);
  }

  @Override
  public void onClick(View v) {
    ViewController viewController = this.viewListener;
    if (viewController == null) {
      // Without a controller even cancel does nothing, because this check comes before the
      // shutdown branch.
      return;
    }
    if (v == okButton) {
      viewController.layout(this, 2, 49);
    } else if (v == cancelButton) {
      // Cancel calls shutdown on the application instance instead of just closing this screen.
      BaseApp.getInstance().shutdown();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.companion_mdn);
    mdnField = (EditText) findViewById(R.id.mdn);
    preText = (TextView) findViewById(R.id.mdn_pre_text);
    postText = (TextView) findViewById(R.id.mdn_post_text);
    okButton = (Button) findViewById(R.id.mdn_ok);
    cancelButton = (Button) findViewById(R.id.mdn_cancel);
    preText.setText("Please enter the 10 digit phone number " + "associated with your existing ExampleTel account.");
    postText.setText("If your account is found, a pass code will " + "be sent to the phone number entered above.\n\nMsg&Data rates may apply.");
    cancelButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    // The field is registered too, but its taps match neither branch in onClick and so have no
    // effect.
    mdnField.setOnClickListener(this);
  }
}
