/*
 * Shows the linking state between this device and a mobile account, where a controller calls
 * setState with a status code and a companion-capable flag. Each known combination sets the
 * explanatory texts and shows at most one of the link and disable buttons. Taps on those buttons
 * are forwarded to the view controller as action codes.
 */
package com.lanbedex.android.moviesClub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.MessageListener;

public class CompanionDevicesActivity extends MoviesActivity
    implements View.OnClickListener, MessageListener {
  private TextView preText;
  private TextView postText;
  private TextView mdnView;
  private Button linkAccountButton;
  private Button disableAccountButton;

  /**
   * Only four cases change the screen: capable with 401 or 402, and not capable with 400 or 402;
   * any other pair is logged and the views keep their previous state.
   */
  @Override
  public final void setState(int status, boolean companionCapable) {
    if (companionCapable) {
      // On a capable device, 401 means another device is already linked, so only the disable
      // button is offered.
      if (status == 401) {
        preText.setText("You have enabled another device "
            + "to rent & watch movies billed to your ExampleTel account.");
        postText.setText("");
        linkAccountButton.setVisibility(View.GONE);
        disableAccountButton.setVisibility(View.VISIBLE);
      } else if (status == 402) {
        preText.setText("There are currently no companion devices linked to this account.  "
            + "You may link 1 device that doesn't have an ExampleTel phone number in order "
            + "to watch & rent movies billed to your ExampleTel phone number.");
        postText.setText("To link a companion device "
            + "(with no phone number), launch this app on your other ExampleTel device "
            + "and make a purchase or choose the link option that appears on this page.");
        linkAccountButton.setVisibility(View.GONE);
        disableAccountButton.setVisibility(View.GONE);
      } else {
        Logger.error("CompanionDevicesActivity", "updateCompanionLayout:companion capable "
            + "unexpected status:" + status);
      }
    } else {
      // On a device that is not capable, 400 means this device is linked, so it offers disable.
      if (status == 400) {
        preText.setText("You are currently linked to this ExampleTel mobile account.");
        postText.setText("All rentals and purchases will be charged to this ExampleTel account.");
        linkAccountButton.setVisibility(View.GONE);
        disableAccountButton.setVisibility(View.VISIBLE);
      } else if (status == 402) {
        preText.setText("You can rent and view movies on this device "
            + "by linking it to your ExampleTel mobile account.  Once linked, all rented movies "
            + "can be viewed on both devices through the Movies application.  "
            + "These purchases will be charged to the ExampleTel account you link to.");

        postText.setText("An SMS (Text Msg) will be sent to the phone number "
            + "you enter during the link process with a special code that "
            + "you will need to enter on this device to complete the process.\n"
            + "(Msg&Data rates may apply)\n\n" + "The Movies application isn't supported by all phones.  "
            + "If not supported on your phone, you should still be able to link to "
            + "your ExampleTel account to rent and view movies on this device.");

        // For an unlinked device the phone number view is hidden and the link button is shown; the
        // other branches leave mdnView visibility unchanged.
        mdnView.setVisibility(View.GONE);
        linkAccountButton.setVisibility(View.VISIBLE);
        disableAccountButton.setVisibility(View.GONE);
      } else {
        Logger.error("CompanionDevicesActivity", "updateCompanionLayout:"
            + "non companion capable unexpected status:" + status);
      }
    }
  }

  @Override
  public final void showError(String description) {
    // The description is shown as a formatted phone number in the number view, not as error text.
    mdnView.setText(PhoneNumberUtils.formatNumber(description));
  }

  @Override
  public final void showWarning(String warning) {
    // A warning replaces the lower explanatory text that setState wrote.
    postText.setText(warning);
  }

  @Override
  public void onClick(View view) {
    ViewController listener = this.viewListener;
    if (listener != null) {
      if (view == linkAccountButton) {
        // Link sends action code 54 and disable sends 55.
        listener.layout(this, 2, 54);
      } else if (view == disableAccountButton) {
        listener.layout(this, 2, 55);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.companion_devices);
    preText = (TextView) findViewById(R.id.companion_pre_text);
    postText = (TextView) findViewById(R.id.companion_post_text);
    mdnView = (TextView) findViewById(R.id.companion_mdn);
    linkAccountButton = (Button) findViewById(R.id.link_account);
    disableAccountButton = (Button) findViewById(R.id.disable_account);
    linkAccountButton.setOnClickListener(this);
    disableAccountButton.setOnClickListener(this);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // Only calls the superclass; the activity does not read the new intent here.
    super.onNewIntent(intent);
  }
}
