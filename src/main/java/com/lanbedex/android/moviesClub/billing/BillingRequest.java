package com.lanbedex.android.moviesClub.billing;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.billing.TokenEncryptor;
import com.lanbedex.message.Message2;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.xml.ResponseParser;
import com.lanbedex.reporting.MoviesReporter;
import com.lanbedex.api.requests.BaseMoviesDataHandler;
import com.lanbedex.moviesclub.billing.SubscriptionListener;

import jme.compat.io.HttpConnection;

/**
 * Handles the response to a carrier billing request and reports the resulting status, together with the
 * billingType of the transaction, to the subscription listener.
 */
public final class BillingRequest extends BaseMoviesDataHandler {

	/**
	 * Sent unchanged to the listener with the status, so it can tell which kind of transaction the
	 * result belongs to.
	 */
	private final String billingType;
	
	private CarrierBilling carrierBilling;

    public BillingRequest(CarrierBilling carrierBilling, String billingType) {
        super(carrierBilling, null);
        this.carrierBilling = carrierBilling;
        this.billingType = billingType;
    }
    
    /**
     * Reports the result of the billing request and passes the new status to the subscription listener. A failed
     * request without a response object is enqueued again.
     */
    @Override
    protected final void deliver(final Object o) {
        super.deliver(o);
        // The result code is read from the width field of the last parse resolution. Only 200
        // counts as success; every other value is reported as a failure.
        Resolution resolution = ResponseParser.parseError();
        int code = resolution.width;
        if (code == 200) {
            MoviesReporter.reportBillingSuccess();
        } else {
            MoviesReporter.reportBillingFailure(Integer.toString(code));
            // if an issue occurred with the request, enqueue the request again
            if ((o == null) && (resolution != null)) {
                // Only a failed request that produced no response object is queued again. This
                // handler is passed along, so the retry gets the same headers.
                enqueue(60, Integer.MIN_VALUE, Integer.MIN_VALUE, resolution, this);
            }

        }

        // The status must be set before it is read below, or the listener would get the previous
        // status.
        CarrierBilling.updateStatus(carrierBilling, code);

        int status = carrierBilling.getStatus();
        MoviesAppBase carrierbase = MoviesAppBase.getInstance2();
        SubscriptionListener subscriptionListener = (SubscriptionListener) carrierbase.getBilling().getDispatcher()
                .getListener();
        // The listener is called on every outcome, success or failure, including requests that
        // were just queued again.
        subscriptionListener.onSubscriptionResult(status, SubscriptionController.session, billingType);

        Message2.broadcastMessage(76, 2, 0, null, null);

    }


    /**
     * Adds the client id and the other headers required by the app to the request before sending.
     */
    @Override
    public final boolean handleMessage(HttpConnection httpConnection) {
    	// The base headers are set first, then the app headers below are added on top of them.
    	super.handleMessage(httpConnection);
        MoviesAppBase carrierbase = MoviesAppBase.getInstance2();
		// the X-MSPOT_CLIENTID header carries the encrypted device id
		if (carrierbase.isMdnBilling()) {
			String encryptedID = TokenEncryptor.getInstance().getSecondaryToken(
						PlatformRegistry.getPlatform().getLocale());
			httpConnection.setRequestProperty("X-MSPOT_CLIENTID", encryptedID);			
		} else {
			String encryptedID = TokenEncryptor.getInstance().getPrimaryToken(
						PlatformRegistry.getPlatform().getDeviceId2());
			httpConnection.setRequestProperty("X-MSPOT_CLIENTID", encryptedID);
		}
		// add headers required by app
		AppProperties appProperties =AppProperties.getInstance();
		String cobrand = appProperties.getRequired("cobrand");
		httpConnection.setRequestProperty("X-MSPOT-COBRAND", cobrand);
		// The header carries the billing method in lower case, while CarrierBilling puts it into
		// the URL as configured.
		String billingMethod = appProperties.getRequired("billing_method").toLowerCase();
		httpConnection.setRequestProperty("X_MSPOT_CARRIER_BILLING", billingMethod);
		// With no stored client type this is null. Only "mdn" and "deviceid" also send the
		// subscriber MDN.
		String idType = PrefUtil.getStringPreference(BaseApp.getInstance().getAppName(),
				"com.lanbedex.common.movies.MoviesApp.clienttype", null);
		httpConnection.setRequestProperty("X_MSPOT_CLIENTID_TYPE", idType);
		// for the mdn and deviceid client types, also send the subscriber's mdn
		if ("mdn".equals(idType) || "deviceid".equals(idType)) {
			String subscriberMdn = SubscriptionController.getStoredPasscode();
			httpConnection.setRequestProperty("X_MSPOT_SUBSCRIBER_MDN_ID", subscriberMdn);
		}

        return true;
    }

}
