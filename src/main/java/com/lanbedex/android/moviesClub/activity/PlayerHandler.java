/*
 * Runs player messages on the handler's thread. Message 1 clears the activity's pending seek and
 * sends its last progress to the view listener, which is cast to TimeListener. Every other message
 * code is ignored.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Handler;
import android.os.Message;

import com.lanbedex.app.listener.TimeListener;

final class PlayerHandler extends Handler {

	private PlayerActivity activity;

	PlayerHandler(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch(msg.what) {

			case 1:
				activity.setSeekPending(false);
				final TimeListener listener = (TimeListener)activity.viewListener;
				if(null != listener) listener.setTimestamp(activity.lastProgress);
				break;
			}
	}
}
