/*
 * Builds carrier billing URLs from four required app properties, read once when the class loads,
 * and hands each URL to DataManager.accessData with a BillingRequest that carries the billing
 * type. When the response arrives, BillingRequest.deliver calls updateStatus to turn the response
 * code into this billing's status, then reports that status to the subscription listener.
 */
package com.lanbedex.android.moviesClub.billing;

import com.lanbedex.android.clientapi.billing.BaseCarrierBilling;
import com.lanbedex.app.base.AppProperties;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.util.Logger;
import com.lanbedex.subscription.passcode.SubscriptionController;
import com.lanbedex.reporting.MoviesReporter;

/**
 * Sends carrier billing requests for credits, rentals and subscription changes.
 */
public final class CarrierBilling extends BaseCarrierBilling {


    /**
     * Set once by the static block below; every URL built here starts with baseUrl + cobrandUrl,
     * followed by either the subscription page or the rental page.
     */
    private static final String baseUrl;
    private static final String cobrandUrl;
    private static final String subscriptionPage;
    private static final String rentalPage;
    static {
        AppProperties appProperties = AppProperties.getInstance();
        baseUrl = appProperties.getRequired("base_url");
        cobrandUrl = appProperties.getRequired("cobrand_url");
        subscriptionPage = appProperties.getRequired("subscription_page");
        rentalPage = appProperties.getRequired("rental_page");
    }

    /**
     * Sets the status of the given billing from the response code of a billing request.
     */
    static void updateStatus(CarrierBilling carrierBilling, int code) {
        // 200 maps to status 1 and 604 maps to 2; every other code, whether listed or not, maps to
        // 3, so a 404 falls to the default and also yields 3.
        if (code == 200) {
            carrierBilling.setStatus(1);
        } else {
            switch (code) {
            case 600:// fall
            case 601:// fall
            case 603:
                carrierBilling.setStatus(3);
                break;
            // 604 is the only non-200 code that produces status 2.
            case 604:
                carrierBilling.setStatus(2);
                break;
            default:
                carrierBilling.setStatus(3);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int execute(final String price, final String billingType) {
		// Only the dots are removed, so with keyword K a price of 4.99 and type credits give the
		// plan K-credits-499.
		String convertedPrice = price.replace(".", ""); // remove the decimal point
		String keyword = AppProperties.getInstance().getRequired("movies_billing_keyword");
		String plan = keyword + "-" + billingType + "-" + convertedPrice;
		String url = null;

		// Each type is compared with equals on the literal, so a null or unknown billingType falls
		// through to the final branch and returns 3 without sending anything.
		if ("credits".equals(billingType)) {
			MoviesReporter.reportBillingType("credits");
			url = buildBillingUrl("buy_credits", plan);
			
			DataManager.accessData(url, new BillingRequest(this, "credits"), false);
			
		} else if ("alacarte".equals(billingType)) {;
			MoviesReporter.reportBillingType("alacarte");
			// The rental URL is assembled here instead of by buildBillingUrl, and the movie id
			// comes from the shared SubscriptionController session.
			url = baseUrl + cobrandUrl + rentalPage;
			String id = SubscriptionController.session.movieKey;
            // Both branches append the same plan, id, alc and carrierbilling query; when
            // purchaseInFlight is true, &tier=3d is also added.
            if (!SubscriptionController.purchaseInFlight) {
				url += "?plan=" + plan + "&id=" + id + "&alc=1&carrierbilling=" + 
					AppProperties.getInstance().getRequired("billing_method");				
			} else {
				url += "?plan=" + plan + "&id=" + id + "&alc=1&carrierbilling=" + 
					AppProperties.getInstance().getRequired("billing_method"); 
				url += "&tier=3d"; 
			}
			
			DataManager.accessData(url, new BillingRequest(this, "alacarte"), false);
			
		} else if ("mrc".equals(billingType)) {
			MoviesReporter.reportBillingType("mrc");
			// Uses the subscription page with action change_sub and the computed plan.
			url = buildBillingUrl("change_sub", plan);
			
			DataManager.accessData(url, new BillingRequest(this, "mrc"), false);
			
		} else if ("cancel".equals(billingType)) {
			MoviesReporter.reportBillingType("cancel");
			// A null sku makes buildBillingUrl leave out the plan parameter, so cancel sends only
			// the action.
			url = buildBillingUrl("cancel_sub", null);
			
			DataManager.accessData(url, new BillingRequest(this, "cancel"), false);
			
		} else if ("free".equals(billingType)) {
			MoviesReporter.reportBillingType("free");
			// A free rental sends id, alc and carrierbilling but no plan and no tier.
			url = baseUrl + cobrandUrl + rentalPage;
			String id = SubscriptionController.session.movieKey;
            url = url + "?id=" + id+"&alc=1&carrierbilling=" + 
                    AppProperties.getInstance().getRequired("billing_method");

            DataManager.accessData(url, new BillingRequest(this, "free"), false);

		} else {
			Logger.error("AndroidMoviesClubCarrierBilling", "The type:" + billingType
                    + " is not a supported type of billing transaction, request will not be processed.");
			// 3 tells the caller that the type was rejected and no request was made.
			return 3;
		}
		
       // 0 means a request was handed to DataManager; its outcome arrives later through
       // BillingRequest.
       return 0;
    }

    /**
     * Used to build the URL to pass the carrierbilling request.
     *
     * @param type the carrierbilling request type
     * @param sku the plan, or null
     * @return a new URL to pass the carrierbilling request.
     */
    private String buildBillingUrl(String type, String sku) {
        String url;

        // Example: type change_sub with sku K-mrc-999 gives baseUrl + cobrandUrl +
        // subscriptionPage + "?action=change_sub&plan=K-mrc-999".
        if (sku == null) {
            url = baseUrl + cobrandUrl + subscriptionPage + "?action=" + type;
        } else {
            url = baseUrl + cobrandUrl + subscriptionPage + "?action=" + type + "&plan=" + sku;
        }

        return url;
    }
}
