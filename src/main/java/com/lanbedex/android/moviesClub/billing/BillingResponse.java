package com.lanbedex.android.moviesClub.billing;

import com.lanbedex.billing.BaseSession;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.app.model.Movie;
import com.lanbedex.moviesclub.billing.SubscriptionHandler;

/**
 * Subscription handler bound to one billing session. It keeps only the callback, never a movie.
 */
public final class BillingResponse extends SubscriptionHandler {

	public BillingResponse(BaseSession session) {
		super(session);
	}

	
	/**
	 * Only stores the callback; the movie is not used.
	 * 
	 * @param movie ignored
	 * @param callback the handler to notify
	 */
	@Override
	public final void setCallback(final Movie movie, final MessageHandler callback) {
		this.callback = callback;
	}	
}
