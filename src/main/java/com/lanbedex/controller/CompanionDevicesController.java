/*
 * Shows the companion-device state and lets the user set it up or disable it. When started without
 * a companion id, it broadcasts a loading text and requests the state from the server through
 * deviceSyncer. The result arrives in handleMessage as message 2000, with the state in arg1 and an
 * optional linked device in obj1. With a companion id, the state is read from the companiontype
 * preference instead, or forced to 401 when the app holds a companion MDN. Button presses reach
 * layout as action 2: param 54 opens setup and param 55 sends a disable request.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.app.listener.MessageListener;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.DetermineBillingTypeHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.subscription.passcode.SubscriptionController;

public final class CompanionDevicesController extends BaseController implements
		MessageHandler {

	private final String companionId;
	private final boolean autoSync;
	private final boolean disableOnly;
	/**
	 * Created in the constructor with this controller as its handler, and used only by start when
	 * companionId is null.
	 */
	private final DetermineBillingTypeHandler deviceSyncer;

	public CompanionDevicesController(String companionId, boolean autoSync,
			boolean disableOnly) {
		super("companion_devices_controller", "Companion Devices");
		// Uses the constructor parameters rather than the fields, so it does not matter that the
		// fields are assigned only afterwards.
		deviceSyncer = new DetermineBillingTypeHandler(this, companionId, autoSync);

		this.companionId = companionId;
		this.autoSync = autoSync;
		this.disableOnly = disableOnly;
	}

	@Override
	public final void start() {
		super.start();
		// Paired with removeListener in detach.
		Message2.addListener(this);
		if (companionId == null) {
			Message2.broadcastMessage(5, 0, 0, null,
					"Loading ...");
			DataManager.accessData(UrlFactory.billingTypeUrl("request"),
					deviceSyncer, false);
		} else {
			// isViewAllowed admits only MessageListener views, and this cast relies on that.
			MessageListener statusView = (MessageListener) view;
			boolean hasMdn = app.hasCompanionMdn();
			int billingType;
			if (hasMdn) {
				statusView.showError(SubscriptionController.resolveMdn(this));
				billingType = 401;

			} else {
				// Falls back to 402 when no companiontype has been stored yet.
				billingType = PrefUtil
						.getIntPreference(
								BaseApp.getInstance().getAppName(),
								"com.lanbedex.common.movies.MoviesApp.companiontype",
								402);
			}

			statusView.setState(billingType, hasMdn);

		}

	}

	@Override
	public final void layout(View2 view, int action, int param) {
		// Only action 2 with param 54 or 55 is consumed here; every other combination ends in
		// super.layout.
		switch (action) {
		case 2:
			switch (param) {
			case 54:
				if (disableOnly) {
					// disableOnly takes precedence, so the companion id is not passed even when
					// one is set.
					app.showCompanionSetup(null, false, disableOnly);
				} else if (companionId == null) {
					app.showDefaultDialog();
				} else {
					app
							.showCompanionSetup(companionId, autoSync, false);
				}

				return;
			case 55:
				Message2.broadcastMessage(5, 0, 0, null, "Loading ...");
				// The stored companiontype is sent with the disable request, or -1 when none is
				// stored; the reply goes to a CompanionInfoTask in "unsync" mode.
				DataManager.accessData(UrlFactory.billingTypeUrlWithType(
						"disable",
						PrefUtil.getIntPreference(
								BaseApp.getInstance().getAppName(),
								"com.lanbedex.common.movies.MoviesApp.companiontype",
								-1)), new CompanionInfoTask(
						null, "unsync", this,false), false);
				return;
			default:
				// unknown action
			}
		// An unknown param of action 2 falls through here from the inner default, so it still
		// reaches super.layout.
		default:
		}

		super.layout(view, action, param);
	}

	@Override
	public final void handleMessage(Message2 msg) {
		MessageListener statusView = (MessageListener) view;

		switch (msg.what) {

		case 2000:

			Message2.broadcast(6);
			int billingType = msg.arg1;
			boolean hasMdn = app.hasCompanionMdn();
			if (hasMdn) {
				statusView.showError(SubscriptionController.resolveMdn(this));
			}

			statusView.setState(billingType, hasMdn);

			// A stored billing MDN is shown only for state 400, and only when it is neither null
			// nor empty.
			if (billingType == 400) {

				String msisdn = PrefUtil
						.getStringPreference(
								AppConfigKeys.appName,
								"com.lanbedex.common.movies.MoviesApp.companion_billing_mdn",
								null);

				if (msisdn != null && !msisdn.equals("")) {
					statusView.showError(msisdn);
				}
			}

			// the linked device arrives as OEM|DEVICE_ID
			if (msg.obj1 != null) {
				String linkedDevice = (String) msg.obj1;
				// Splits at the first '|' only, so "abc|123" gives "abc" and "123", and "a|b|c"
				// gives "a" and "b|c". A value without '|' is all device identifier, with no OEM.
				int index = linkedDevice.indexOf("|");
				String[] parts = {linkedDevice.substring(0, Math.max(index, 0)),
						linkedDevice.substring(index + 1)};
				statusView.showWarning(PlatformRegistry.getPlatform().getSettings()
						.getFormattedString("The device linked:\nOEM:%s\nDevice Identifier:%s\n", parts));
			}
			break;

		case 93:
			// Unlike the other resolveMdn calls, this one passes false and goes through the
			// variant that can clear the value.
			statusView.showError(SubscriptionController.resolveMdnOrClear(this, false));
			break;
		case 1000:
			// The server stored a billing type (201-203) instead of a companion state: the stored
			// state is shown, as for a given companion id.
			Message2.broadcast(6);
			boolean ownMdn = app.hasCompanionMdn();
			statusView.setState(ownMdn ? 401 : PrefUtil.getIntPreference(BaseApp.getInstance().getAppName(),
					"com.lanbedex.common.movies.MoviesApp.companiontype", 402), ownMdn);
			break;
		default:
		}
	}

	@Override
	protected final boolean isViewAllowed(View2 view) {
		return view instanceof MessageListener;
	}

	@Override
	public final void detach() {
		// The base detach runs first, then the listener registered in start is removed.
		super.detach();
		Message2.removeListener(this);
	}
}
