/*
 * Runs sign-in and related account forms on one shared layout. Each show method sets the title,
 * texts, hints and visibility for its mode and stores three action codes. onClick sends the
 * matching code to viewListener.layout when the subtitle, submit button or footer is tapped, and
 * sends code 23 for the terms text. A show method changes only some views and codes, so state left
 * by an earlier mode, such as hidden views or changed hints, carries into the next one.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.app.listener.ScreenListener;

/**
 * One screen serves five modes. showSignIn is sign-in, showRegister is register, showForgotPassword is
 * forgot password, showChangePassword is change password and showChangeEmail is change email. The
 * getters map as getEmail to email, getPassword to password, getOldPassword to old password and
 * getConfirmPassword to confirm password. isTermsAccepted reads the terms box and isEmailOptIn the opt-in box.
 */
public class MoviesSigninActivity extends MoviesActivity implements View.OnClickListener, ScreenListener {

	private View header;
	private TextView subtitleView;
	private TextView currentEmailLabel;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private View forgotPasswordInstruct;
	private EditText oldPasswordInput;
	private View regCheck1;
	private View regCheck2;
	private Button submitButton;
	private TextView footerView;
	private TextView termsTextView;
	private CheckBox termsCheckbox;
	private CheckBox emailOptInCheckbox;

	/**
	 * These are the codes sent for taps on the subtitle, submit button and footer. The
	 * change-password and change-email modes leave the footer code as it was but hide the footer.
	 */
	private int primaryActionId;
	private int submitActionId;
	private int footerActionId;

	private void setCurrentEmailVisibility(int visibility) {
		currentEmailLabel.setVisibility(visibility);
	}

	private void setPasswordVisibility(int passwordVisibility, int confirmVisibility) {
		passwordInput.setVisibility(passwordVisibility);
		confirmPasswordInput.setVisibility(confirmVisibility);
	}

	@Override
	public final void showRegister() {
		setTitle(R.string.register);
		subtitleView.setText(R.string.signin_subtitle_register);
		// Both password fields are cleared so nothing typed in another mode carries over into
		// registration.
		passwordInput.setText("");
		confirmPasswordInput.setText("");
		submitButton.setText("Register");
		footerView.setText(R.string.signin_footer_help);

		// Register uses codes 14, 17 and 22. Sign-in uses 13, 16 and 21, and forgot password uses
		// 15, 18 and 22.
		primaryActionId = 14;
		submitActionId = 17;
		footerActionId = 22;

		header.setVisibility(View.VISIBLE);
		setCurrentEmailVisibility(View.GONE);
		setPasswordVisibility(View.VISIBLE, View.VISIBLE);
		regCheck1.setVisibility(View.VISIBLE);
		regCheck2.setVisibility(View.VISIBLE);
	}

	@Override
	public final void setTitleText(String title) {
	}

	@Override
	public final void showChangePassword() {
		setTitle(R.string.change_password);
		subtitleView.setVisibility(View.GONE);
		emailInput.setVisibility(View.GONE);
		submitButton.setText("Update");
		footerView.setVisibility(View.GONE);

		primaryActionId = 15;
		submitActionId = 19;

		header.setVisibility(View.GONE);
		setCurrentEmailVisibility(View.GONE);
		setPasswordVisibility(View.VISIBLE, View.VISIBLE);
		// The old-password field is made visible here, and no other mode hides it again.
		oldPasswordInput.setVisibility(View.VISIBLE);
		// These hints are not restored by other modes, so the new-password wording remains after
		// switching.
		passwordInput.setHint(R.string.new_password);
		confirmPasswordInput.setHint(R.string.confirm_new_password);
	}

	@Override
	public final void showChangeEmail() {
		setTitle(R.string.change_email);
		subtitleView.setVisibility(View.GONE);
		submitButton.setText("Update");
		footerView.setVisibility(View.GONE);

		primaryActionId = 15;
		submitActionId = 20;

		header.setVisibility(View.GONE);
		setCurrentEmailVisibility(View.VISIBLE);
		setPasswordVisibility(View.GONE, View.GONE);
		// The input is cleared for the new address, while the current one is shown in the label
		// through setEmail.
		emailInput.setText("");
		emailInput.setHint(R.string.new_email);
	}

	@Override
	public final void showForgotPassword(boolean loading) {
		setTitle(R.string.forgot_password);
		subtitleView.setText(R.string.signin_subtitle_forgot);
		// The subtitle text is set and then hidden, so in this mode the text is never seen and the
		// subtitle cannot be tapped.
		subtitleView.setVisibility(View.GONE);
		submitButton.setText("Submit");
		footerView.setText(R.string.signin_footer_help);

		primaryActionId = 15;
		submitActionId = 18;
		footerActionId = 22;

		header.setVisibility(View.GONE);
		// No other mode hides the instructions again once they are shown.
		forgotPasswordInstruct.setVisibility(View.VISIBLE);
		setCurrentEmailVisibility(View.GONE);
		setPasswordVisibility(View.GONE, View.GONE);
	}

	@Override
	public final String getEmail() {
		return emailInput.getText().toString();
	}

	@Override
	public final String getPassword() {
		return passwordInput.getText().toString();
	}

	@Override
	public final String getOldPassword() {
		return oldPasswordInput.getText().toString();
	}

	@Override
	public final String getConfirmPassword() {
		return confirmPasswordInput.getText().toString();
	}

	@Override
	public final boolean isTermsAccepted() {
		return termsCheckbox.isChecked();
	}

	@Override
	public final void setEmail(String email) {
		// The input is filled only while the current-email label is hidden, which means every mode
		// except change email. For example, in change email, setEmail("a@b") leaves the input
		// empty and sets the label to "Current Email Address:" followed by a@b.
		if (currentEmailLabel.getVisibility() == View.GONE) {
			emailInput.setText(email);
		}
		currentEmailLabel.setText("Current Email Address:\n" + email);
	}

	@Override
	public final void setPassword(String password) {
		// The same value fills both fields, so the password and confirmation match.
		passwordInput.setText(password);
		confirmPasswordInput.setText(password);
	}

	@Override
	public void onClick(View v) {
		ViewController viewController = viewListener;
		if (viewController != null) {
			if (v == subtitleView) {
				viewController.layout(this, 2, primaryActionId);
			} else if (v == submitButton) {
				viewController.layout(this, 2, submitActionId);
			} else if (v == footerView) {
				viewController.layout(this, 2, footerActionId);
			} else if (v == termsTextView) {
				viewController.layout(this, 2, 23);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signin);

		header = findViewById(R.id.movies_header);
		subtitleView = (TextView) findViewById(R.id.signin_subtitle);
		currentEmailLabel = (TextView) findViewById(R.id.signin_current_email_label);
		emailInput = (EditText) findViewById(R.id.signin_email);
		passwordInput = (EditText) findViewById(R.id.signin_password);
		confirmPasswordInput = (EditText) findViewById(R.id.signin_password2);
		submitButton = (Button) findViewById(R.id.signin_button);
		footerView = (TextView) findViewById(R.id.signin_footer);
		forgotPasswordInstruct = findViewById(R.id.forgot_pw_instruct);
		oldPasswordInput = (EditText) findViewById(R.id.old_password);
		regCheck1 = findViewById(R.id.reg_check1);
		regCheck2 = findViewById(R.id.reg_check2);
		termsTextView = (TextView) findViewById(R.id.terms_text);
		termsCheckbox = (CheckBox) findViewById(R.id.terms_checkbox);
		emailOptInCheckbox = (CheckBox) findViewById(R.id.email_checkbox);
		
		termsTextView.setText(R.string.signin_terms);

		subtitleView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		footerView.setOnClickListener(this);
		termsTextView.setOnClickListener(this);
		
		// Keeps the soft keyboard hidden when the screen opens, even though it contains input
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}		

	@Override
	public final boolean isEmailOptIn() {
		return emailOptInCheckbox.isChecked();
	}

	@Override
	public final void showSignIn() {
		setTitle(R.string.signin);
		subtitleView.setText(R.string.signin_subtitle_signin);
		submitButton.setText("Sign In");
		footerView.setText(R.string.signin_footer_forgot);

		primaryActionId = 13;
		submitActionId = 16;
		footerActionId = 21;

		header.setVisibility(View.VISIBLE);
		setCurrentEmailVisibility(View.GONE);
		// Sign-in shows the password field but hides the confirmation field.
		setPasswordVisibility(View.VISIBLE, View.GONE);
		regCheck1.setVisibility(View.GONE);
		regCheck2.setVisibility(View.GONE);
	}
}
