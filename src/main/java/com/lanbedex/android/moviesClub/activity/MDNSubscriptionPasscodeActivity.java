/*
 * Shows a passcode entry screen for a purchase and sends the user's choices back to the
 * controller. onCreate inflates the layout, binds each view, sets its fixed text and registers
 * this activity as the click listener. onClick then routes each tap by comparing the view
 * reference. OK and resend call viewListener.layout with codes 46 and 56, cancel shuts down the
 * whole app, and change number opens the default dialog. Through ProfileSource, the controller
 * reads the typed passcode, fills the current-number label and toggles the OK button, so onCreate
 * must run before these calls.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.listener.ProfileSource;
import com.lanbedex.android.moviesClub.att.R;

public class MDNSubscriptionPasscodeActivity extends MoviesActivity implements View.OnClickListener, ProfileSource {

	private TextView passcodeText;
	private EditText passcodeInput;

	private Button okButton;
	private Button cancelButton;	
	
	private TextView changeMdnView;	
	private TextView resendPasscodeView;	
	private TextView currentMdnView;
	
    @Override
	public final String getProfileName() {
		// Returns the raw field text with no trimming or checking, so it can be empty if nothing
		// has been typed.
		return passcodeInput.getText().toString();
	}		

	@Override
	public final void setConfirmEnabled(boolean enabled) {
		// Lets the controller keep OK disabled until it decides the entry can be submitted.
		okButton.setEnabled(enabled);
	}
	
	 @Override
	 public void onClick(View v) {			
			// Copying the field into a local means the null check and the layout call use the same
			// reference even if viewListener changes in between.
			ViewController viewController = viewListener;
			if (v == okButton) {
				if (viewController != null) viewController.layout(this, 2, 46);
				
			} else if (v == cancelButton) {
				// Cancel does not just close this screen; it shuts down the whole application
				// through BaseApp.
				BaseApp.getInstance().shutdown();
				
			} else if (v == changeMdnView) {
				// Changing the number does not go through viewListener; it opens the default
				// dialog from MoviesAppBase instead.
				MoviesAppBase.getInstance2().showDefaultDialog();
				
			} else if (v == resendPasscodeView) {
				if (viewController != null) viewController.layout(this, 2, 56);
				
			} else if (v == changeMdnView) {
				if (viewController != null) viewController.layout(this, 2, 57);
			}
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.movies_mdnsubscription_passcode);
		
		passcodeText = (TextView) findViewById(R.id.passcode_text);
		passcodeText.setText("To complete this purchase, please enter the unique pass code sent to:");
		
		passcodeInput = (EditText) findViewById(R.id.passcode);
		passcodeInput.setHint("Enter Passcode");
		
		okButton = (Button) findViewById(R.id.mdn_subscription_ok);
		okButton.setText(ClubStrings.okLabel);
		okButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.mdn_subscription_cancel);
		cancelButton.setText(ClubStrings.cancelLabel);
		cancelButton.setOnClickListener(this);

		changeMdnView = (TextView) findViewById(R.id.change_mdn);
		changeMdnView.setOnClickListener(this);

		resendPasscodeView = (TextView) findViewById(R.id.resend_passcode);
		resendPasscodeView.setOnClickListener(this);

		currentMdnView = (TextView) findViewById(R.id.current_mdn);		
	
		//underline change mdn view
		SpannableString changeMdnText = new SpannableString( getText(R.string.change_mdn_text));
		// The span runs from 0 to the full length with no flags, so the whole label is underlined
		// to look like a link.
		changeMdnText.setSpan(new UnderlineSpan(), 0, changeMdnText.length(), 0);
		changeMdnView.setText(changeMdnText);	
		
		//underline resend passcode view
		SpannableString resendPasscodeText = new SpannableString( getText(R.string.resend_passcode_text));
		resendPasscodeText.setSpan(new UnderlineSpan(), 0, resendPasscodeText.length(), 0);
		resendPasscodeView.setText(resendPasscodeText);			
	}

	@Override
	public final void setProfileLabel(String profileLabel) {
		// The controller supplies the number shown under the prompt text; this screen never sets
		// it itself.
		currentMdnView.setText(profileLabel);
	}

}
