/*
 * Callback through which a billing session reports a subscription result, adding that result to
 * the generic session listener.
 */
package com.lanbedex.moviesclub.billing;

import com.lanbedex.billing.SessionListener;

public interface SubscriptionListener extends SessionListener {

	/**
	 * The shown handler treats code 1 as success and expects a Movie as obj.
	 */
	void onSubscriptionResult(int code, Object obj, String type);

}
