/*
 * Drives companion device linking in two steps. A phone number submitted from a text form (action
 * 49) is checked, stored and used to request a passcode. The passcode entered in a profile form
 * (action 46) is then checked and sent for verification, and action 56 requests another passcode.
 * Each step disables the confirm control while its CompanionInfoTask runs, and message 92 enables
 * it again. The setup values live in static fields, so they carry over between instances of the
 * controller.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.TrackDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.app.listener.ProfileSource;
import com.lanbedex.app.listener.TextSource;

public class CompanionSetupController extends BaseController implements MessageHandler {

	/**
	 * Static, so each constructor and submitPhoneNumber overwrite values seen by every instance.
	 * phoneNumber keeps the last number submitted and is shown on the passcode screen.
	 */
	private static boolean keepSignedIn;
	private static String deviceName;
	private static String phoneNumber;
	private static boolean passcodeRequested;

	public CompanionSetupController(String name, String title, boolean passcodeRequested) {
		super(name, title);
		CompanionSetupController.passcodeRequested = passcodeRequested;
	}

	public CompanionSetupController(String deviceName, boolean keepSignedIn) {
		super("common_companion_controller", "Companion Device Setup");
		CompanionSetupController.deviceName = deviceName;
		CompanionSetupController.keepSignedIn = keepSignedIn;
		CompanionSetupController.passcodeRequested = false;
	}

	public CompanionSetupController(boolean passcodeRequested) {
		super("common_companion_controller", "Companion Device Setup");
		CompanionSetupController.passcodeRequested = passcodeRequested;
	}

        /**
         * An invalid number stops here with an alert and leaves the stored values as they were.
         * Otherwise confirm is disabled, all four values are stored, and the passcode is requested
         * for the new number.
         */
        private void submitPhoneNumber(String phoneNumber, String deviceName,boolean keepSignedIn, boolean passcodeRequested)
	{
	    if (!SubscriptionController.isValidPhoneNumber(phoneNumber)) {
		MoviesReporter.reportCompanionMdn(MoviesReporter.invalid);
		this.scheduleAlert(ClubStrings.appName, -1, ClubStrings.phoneNumberError, null, true);
		return;
	    }
	    setBusy(false);
	    MoviesReporter.reportCompanionMdn(MoviesReporter.entered);
	    CompanionSetupController.deviceName = deviceName;
	    CompanionSetupController.keepSignedIn = keepSignedIn;
	    CompanionSetupController.phoneNumber = phoneNumber;
	    CompanionSetupController.passcodeRequested = passcodeRequested;
	    sendPasscode();
	}

        /**
         * Passes the flag straight to setConfirmEnabled, so setBusy(false) disables confirm while
         * a request runs and setBusy(true) enables it. Views of any other type are left alone.
         */
        private void setBusy(boolean busy) {
            if (this.view instanceof TextSource)
		 ((TextSource)view).setConfirmEnabled(busy);
	    else if (this.view instanceof ProfileSource) 
		 ((ProfileSource)view).setConfirmEnabled(busy);
        }

        private void sendPasscode() {
	    MessageProvider msg = PlatformRegistry.getPlatform().getSettings();
            // Broadcasts message 5 with the app name and a status line naming the stored number,
            // then starts the sync request built from the stored static values.
            Message2.broadcastMessage(5, 0, 0, ClubStrings.appName, msg.getFormattedString("Sending passcode to %s.", phoneNumber));
	    DataManager.accessData(UrlFactory.billingTypeUrl("link"), new CompanionInfoTask(phoneNumber, "sync", deviceName, keepSignedIn, this, passcodeRequested), false);
        }

	@Override
	public void start() {
	    super.start();
	    this.setBusy(true);
	    // Registration is paired with removal in detach. resume does not register again.
	    Message2.addListener(this);
	    if (this.view instanceof ProfileSource)
		((ProfileSource)view).setProfileLabel(phoneNumber);
	}

	@Override
	public void layout(View2 view, int direction, int id) {
		switch (direction) {
		case 2:
			switch(id) {
			case 46:
				ProfileSource profile = (ProfileSource) view;
				String passcode = profile.getProfileName().trim();
				if (!SubscriptionController.isPasscode(passcode))
				{
				    MoviesReporter.reportPasscodeEntered(MoviesReporter.invalid);
				    scheduleAlert(ClubStrings.appName, -1, "Please enter a valid passcode which you received in the sms.", null, true);
				    return;
				}
				setBusy(false);
				MoviesReporter.reportPasscodeEntered(MoviesReporter.entered);
				Message2.broadcastMessage(5, 0, 0, ClubStrings.appName, "Please wait while we verify your passcode.");
				DataManager.accessData(UrlFactory.billingTypeBaseUrl(), new CompanionInfoTask(passcode, "passcode", this, passcodeRequested), false);
				return;

			case 57:
				app.showDefaultDialog();
				super.layout(view, direction, id);
				return;

			case 49:
				TextSource formdata = (TextSource)view;
				// Without a stored device name, the number is submitted with no device,
				// keepSignedIn false and the current passcodeRequested. With a stored name, that
				// name and keepSignedIn are used and passcodeRequested is forced to false.
				if(deviceName == null)
				{
				    submitPhoneNumber(formdata.getText().trim(), null, false, CompanionSetupController.passcodeRequested);
				   return;
				}
				submitPhoneNumber(formdata.getText().trim(), deviceName, keepSignedIn, false);
				return;
			case 56:
				sendPasscode();
				return;
			default:
				super.layout(view, direction, id);
				return;
			}
		default:
			break;
		}
		super.layout(view, direction, id);
	}

	@Override
	public void handleMessage(Message2 msg) {
		switch (msg.what) {
			case 75:
				Message2.broadcastMessage(5, 0, 0, null, "Loading ...");
				// Fetches the club menu entry for the id carried in obj1. The handler is given
				// reply 71.
				TrackDataHandler handler = new TrackDataHandler(this, null, 71);
				showInfo(UrlFactory.clubMenuUrl((String)msg.obj1), handler, false);
				break;

			case 92:
				setBusy(true);
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	@Override
	public final void resume() {
		// Calls the BaseController start path, which sets the title and may run the upgrade check,
		// then re-enables confirm. The listener registration done in this class's start is not
		// repeated.
		super.start();
		this.setBusy(true);
	}

        @Override
        public void detach() {
                super.detach();
                Message2.removeListener(this);
        }

}
