package com.lanbedex.controller;

/**
 * Placeholder for the carrier billing controller of a billing-specific source set.
 */
public final class ConfirmCarrierBillingStubController extends MovieDetailController {
	/**
	 * Always throws, because the billing-specific implementation should be used instead.
	 */
	public ConfirmCarrierBillingStubController() {
		// Java requires the superclass call to come first, so it runs with nulls before the throw.
		super(null, null, null, false);

		throw new IllegalStateException("Stub ConfirmCarrierBillingController used!" +
				" Use the source subdirectory that matches billing_method in application.properties.");
	}
}
