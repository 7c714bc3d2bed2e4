/*
 * Holds the product id and price of one purchase, both final. SubscriptionController builds it and
 * passes it through its verification messages.
 */
package com.lanbedex.subscription.passcode;

public final class PurchaseRequest {
	public final String      productId;
	public final String      price;
	private SubscriptionController owner;
	public PurchaseRequest(SubscriptionController owner, String productId,
			String price) {
		this.owner     = owner;
		this.productId = productId;
		this.price     = price;
	}
}
