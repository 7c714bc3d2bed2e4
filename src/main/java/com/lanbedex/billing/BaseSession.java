/*
 * Abstract base for sessions that run a command against an item to buy, keeping an integer status
 * and an optional listener that callers set and read.
 */
package com.lanbedex.billing;

public abstract class BaseSession {
	private SessionListener listener;
	private int status;
	public final int getStatus() {
		return status;
	}

	public abstract int execute(String command,String thingToBuy);
	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setListener(SessionListener listener) {
		this.listener = listener;
	}

	public final SessionListener getListener() {
		return listener;
	}
}
