/*
 * Controller of the carrier-billing confirmation screen, built on MovieDetailController. start
 * fills the catalog view with the movie's details. layout handles the confirm, cancel and terms
 * elements of panel 2 and passes every other event to the base class.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.CatalogListener;
import com.lanbedex.app.model.Movie;
import com.lanbedex.util.Logger;

/**
 * Confirms a rental billed by the carrier: the movie, its price and the phone number charged.
 * Confirm opens the result screen and sends the charge; the terms link opens the terms page.
 */
public final class ConfirmCarrierBillingController extends MovieDetailController {
	/**
	 * May be null; in that case the terms element only logs an error.
	 */
	private final String termsUrl;

	public ConfirmCarrierBillingController(Movie movie, boolean useCredits, String termsUrl) {
		super("confirm_carrier_billing", "Confirm Movie Rental", movie, useCredits);
		this.termsUrl = termsUrl;
	}

	@Override
	public final void start() {
		super.start();
		final CatalogListener catalog = (CatalogListener) view;
		catalog.refreshCatalog();
		catalog.setCatalogRuntime(movie.movieGenre);
		catalog.setCatalogImage(app.formatMessage(this, false));
		catalog.setCatalogEnabled(true);
		catalog.setCatalogFocused(false);
	}

	@Override
	public final void layout(final View2 view, final int panel, final int element) {
		// Only panel 2 is handled here; other panels, and unlisted elements of panel 2, fall
		// through to super.layout.
		if (2 == panel) {
			switch (element) {
			case 24: // confirm
				// The result screen listens from its construction, so it hears the charge's answer.
				app.showCarrierResult(movie);
				// The movie's movieGenre value and the plan "alacarte" are what the billing
				// dispatcher receives.
				app.getBilling().getDispatcher().execute(movie.movieGenre, "alacarte");
				return;
			case 43: // cancel
				// Cancel only removes the loading overlay; no charge is sent.
				dismissLoading();
				return;
			case 37: // terms and conditions
				if (termsUrl == null) {
					Logger.error("ConfirmCarrierBillingController", "no URL for terms and conditions.");
				} else if (AppProperties.getInstance().getBoolean("enable_webview", true)) {
					app.showHtmlPage("Terms & Conditions", termsUrl);
				} else {
					app.openUrl(termsUrl);
				}
				return;
			default:
			}
		}
		super.layout(view, panel, element);
	}
}
